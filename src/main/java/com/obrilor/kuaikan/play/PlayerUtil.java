/*
 * Computes the largest size with the video's aspect ratio that fits inside a display area, and
 * returns it in the mutable Size holder.
 */
package com.obrilor.kuaikan.play;

import com.obrilor.video.logger.FSLogcat;

public class PlayerUtil
{
    private static final String TAG = "PlayerUtil";

    public static class Size
    {
        public int mWidth;

        public int mHeight;

        public Size(int w, int h)
        {
            mWidth = w;

            mHeight = h;
        }
    }

 
    public static Size calcDisplaySize(int sWidth, int sHeight, int vWidth,
            int vHeight) throws Exception
    {
        FSLogcat.d(TAG, "calcDisplaySize() sWidth=" + sWidth + ",sHeight=" + sHeight +
                ",vWidth=" + vWidth + ",vHeight=" + vHeight);
        // A zero display side throws an exception; when either video side is 1 or less, the whole
        // display area is returned unchanged.
        if ((0 == sWidth) || (0 == sHeight))
        {
            throw new Exception("width or height of display area is 0");
        }
        Size rslt = new Size(sWidth, sHeight);

        if ((vWidth > 1) && (vHeight > 1))
        {
            int tWidth;
            int tHeight;
            float surAspect = (float) sWidth / (float) sHeight;

            // A landscape area starts from full height and derives the width; a portrait or square
            // area starts from full width. If the derived side overflows, it is clamped and the
            // other side is derived from it. Example: area 1920x1080 with video 640x480 gives
            // 1080*640/480 = 1440, so the result is 1440x1080.
            if (surAspect > 1.0f)
            {
                tHeight = sHeight;
                tWidth = tHeight * vWidth / vHeight;
                if (tWidth > sWidth)
                {
                    tWidth = sWidth;
                    tHeight = tWidth * vHeight / vWidth;
                }
            }
            else
            {
                tWidth = sWidth;
                // Integer division truncates: area 1080x1920 with video 1920x1080 gives a height
                // of 1080*1080/1920 = 607.
                tHeight = tWidth * vHeight / vWidth;
                if (tHeight > sHeight)
                {
                    tHeight = sHeight;
                    tWidth = tHeight * vWidth / vHeight;
                }
            }
            FSLogcat.d(TAG, "calcDisplaySize()  tWidth=" + tWidth + ",tHeight=" + tHeight);

            rslt.mWidth = tWidth;
            rslt.mHeight = tHeight;
        }
        return rslt;
    }
}
