/*
 * Scatters one view per tag at random points across a screen-wide, 144dp-tall area and shows one
 * tag label at a time, fading to the next label every five seconds. setTags builds the views and
 * starts the cycle. A Handler message drives each switch while flag is true, and start and pause
 * turn the cycle on and off. Tapping a tag's icon jumps the cycle to that tag and restarts the
 * wait, while tapping a label opens KKTagActivity for its tag. The label list, the child views and
 * the listener indexes are built together, so index i means the same tag everywhere.
 */
package com.obrilor.kuaikan.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.kuaikan.activity.KKTagActivity;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.StringUtils;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.util.FSScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomTagLayout extends ViewGroup {

    /**
     * 间隔五秒钟切换。
     */
    public static final int DURING = 5000;
    // 用于随机生成位置
    private int width;
    /**
     * Bounds for random points: width is the screen width and height is fixed at 144dp in init,
     * independent of this view's measured size.
     */
    private int height;

    private Context context;

    // 布局资源的填充器。
    private LayoutInflater inflater;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view; sendNextMessage keeps at most one MSG_LIGHT_NEXT_TAG pending.
     */
    private Handler handler;
    private final int MSG_LIGHT_NEXT_TAG = 100;

    // 用于进入退出动画。
    private Animation showAnimation;
    private Animation hideAnimation;
    // 保存标签的内容View,用于用户交互。
    private List<View> tagContentViewList;

    /**
     * Index into tagContentViewList of the label currently shown; the icon listeners compare their
     * own index with it.
     */
    private int currentTagIndex = 0;

    // 标签的宽度
    private int tagWidth;
    // 右上角需要避开的区域宽度
    private int settingWidth;

    // 标签名称显示的最大长度
    private final int maxLength = 10;

    /**
     * Checked when a switch message arrives, so a message handled after pause does not schedule
     * another.
     */
    private boolean flag = true;

    /**
     * 设置标签，每个标签放在随机位置。
     *
     * @param tags
     */
    public void setTags(List<FSKKSubStanceEntity.Tag> tags) {

        // Resets the index and removes old views and labels first, so list indexes stay aligned
        // with the new tags.
        currentTagIndex = 0;
        removeAllViews();
        tagContentViewList.clear();

        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                FSKKSubStanceEntity.Tag tag = tags.get(i);
                Point p = getRandomPoint();

                View tagView;//容器
                // Points in the right half use the right-anchored layout, which onLayout ends at
                // p.x so the tag extends leftward and stays on screen.
                if (p.x > width / 2) {
                    tagView = inflater.inflate(R.layout.kk_person_tag_right, null);
                } else {
                    tagView = inflater.inflate(R.layout.kk_person_tag_left, null);
                }
                // The point and the tag are stored on the view; onLayout positions only children
                // that carry a point.
                tagView.setTag(R.id.header_key_point, p);
                tagView.setTag(R.id.header_key_tag, tag);

                TextView tagContentView = (TextView)tagView.findViewById(R.id.tv_tag_content);
                // 名称超过10的显示...
                String tagName = tag.getName();
                if (!StringUtils.isEmpty(tagName)) {
                    // Names longer than maxLength are cut, so a 12-character name keeps its first
                    // 10 characters followed by three dots; a name StringUtils treats as empty
                    // leaves the layout's default text.
                    if (tagName.length() > maxLength) {
                        tagContentView.setText(tag.getName().substring(0, maxLength) + "...");
                    } else {
                        tagContentView.setText(tag.getName());
                    }
                }

                LinearLayout tagContentLayout = (LinearLayout)tagView.findViewById(R.id.kk_tag_corner);
                // Only the first label starts visible, matching currentTagIndex reset to 0 above.
                tagContentLayout.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
                tagContentLayout.setClickable(false);
                tagContentLayout.setOnClickListener(new TagTextClickListener(tag));

                tagContentViewList.add(tagContentLayout);

                //设置标签按钮水印的监听器，

                ImageView tagIcon = (ImageView)tagView.findViewById(R.id.iv_tag_icon);
                // The icon listener gets the position i so a tap can move the cycle directly to
                // this tag.
                tagIcon.setOnClickListener(new TagIconClickListener(tagContentLayout, i));


                addView(tagView);
            }

            // The cycle starts only when at least one tag was added.
            sendNextMessage();

        }
    }

    public RandomTagLayout(Context context) {
        this(context, null);
    }

    public RandomTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomTagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * 初始化尺寸、动画和切换标签的Handler。
     */
    private void init() {
        tagWidth = FSScreen.dip2px(context, 30);
        settingWidth = FSScreen.dip2px(context, 36);

        width = FSScreen.getScreenWidth(getContext());
        height = FSScreen.dip2px(context, 144);

        tagContentViewList = new ArrayList<View>();
        inflater = LayoutInflater.from(context);

        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(500);
        showAnimation.setFillAfter(true);

        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(500);
        hideAnimation.setFillAfter(true);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each delivered message switches one label and schedules the next, so the cycle
                // continues until pause clears flag.
                if (flag) {
                    lightNextTagContent();
                    sendNextMessage();
                }
            }
        };

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so onLayout can use their measured sizes; this view's own
        // size comes from super.onMeasure with the given specs.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            Point p = (Point)child.getTag(R.id.header_key_point);
            if (p != null) {
                // Same width / 2 split as in setTags: right-half tags end at p.x, left-half tags
                // start there.
                if (p.x > width / 2) {
                    //右边
                    child.layout(p.x - child.getMeasuredWidth(), p.y, p.x, p.y + child.getMeasuredHeight());
                } else {
                    //左边
                    child.layout(p.x, p.y, p.x + child.getMeasuredWidth(), p.y + child.getMeasuredHeight());
                }

            }
        }
    }

    /**
     * 发送切换下一个标签的消息
     */
    public void sendNextMessage() {
        // Removing any pending switch first keeps repeated calls from setTags, start or an icon
        // tap from queuing a second timer that would shorten the interval.
        handler.removeMessages(MSG_LIGHT_NEXT_TAG);
        Message msg = handler.obtainMessage();
        msg.what = MSG_LIGHT_NEXT_TAG;
        handler.sendMessageDelayed(msg, DURING);
    }

    /**
     * 生成一个随机点。
     *
     * @return
     */
    private Point getRandomPoint() {
        Point p = new Point();
        // x falls in [0, width) and y in [0, height); the checks below push points at least
        // tagWidth away from the edges, so with tagWidth 60, height 288 and y 250, y exceeds 228
        // and becomes 190.
        Random r = new Random();
        int x = r.nextInt(width);
        int y = r.nextInt(height);
        if (x > width - tagWidth) {
            x -= tagWidth;
        }
        if (x < tagWidth) {
            x += tagWidth;
        }
        if (y < tagWidth) {
            y += tagWidth;
        }
        if (y > height - tagWidth) {
            y -= tagWidth;
        }

        // Points landing in the top-right settingWidth square are moved left and down; with width
        // 1080 and settingWidth 72, the point (1010, 65) becomes (938, 137).
        if (x >= width - settingWidth && y <= settingWidth) {
            x -= settingWidth;
            y += settingWidth;
        }

        p.x = x;
        p.y = y;
        return p;
    }

    /**
     * 切换下一个标签。
     */
    private void lightNextTagContent() {
        // Does nothing when there are no labels. Otherwise it fades the current label out,
        // advances the index with wrap-around (with 3 labels, index 2 goes to 0) and fades the
        // next one in, moving clickability along with it.
        if (currentTagIndex < tagContentViewList.size()) {
            tagContentViewList.get(currentTagIndex).startAnimation(hideAnimation);
            tagContentViewList.get(currentTagIndex).setClickable(false);
            currentTagIndex++;
            if (currentTagIndex >= tagContentViewList.size()) {
                currentTagIndex = 0;
            }
            tagContentViewList.get(currentTagIndex).setClickable(true);
            tagContentViewList.get(currentTagIndex).startAnimation(showAnimation);
        }
    }

    /**
     * Re-enables switching and schedules the next switch one full interval from now.
     */
    public void start() {
        flag = true;
        sendNextMessage();
    }

    public void pause() {
        flag = false;
        // The pending switch is removed as well; the flag covers a message that is already being
        // handled.
        handler.removeMessages(MSG_LIGHT_NEXT_TAG);
    }

    private final class TagIconClickListener implements OnClickListener {
        private final View tagContentLayoutView;
        private final int index;

        private TagIconClickListener(View tagContentLayoutView, int index) {
            this.tagContentLayoutView = tagContentLayoutView;
            this.index = index;
        }


        @Override
        public void onClick(View v) {
            //If Click the same.
            if (index == currentTagIndex) {
                // Tapping the tag already shown leaves the cycle and its timer unchanged.
                return;
            }
            //把消息删掉就意味着，从当前显示的水印逻辑停止，开始按照新的位置的标记来。
            handler.removeMessages(MSG_LIGHT_NEXT_TAG);
            //执行水印的渐变动画
            tagContentViewList.get(currentTagIndex).startAnimation(hideAnimation);
            tagContentViewList.get(currentTagIndex).setClickable(false);
            tagContentLayoutView.startAnimation(showAnimation);
            // tagContentLayoutView and tagContentViewList.get(index) are the same view, since
            // setTags takes both from the same tag view.
            tagContentViewList.get(index).setClickable(true);
            //设置当前值为新的位置，这样，值就正确了，所以下一个需要从当前位置+1
            currentTagIndex = index;
            // Restarts the wait so the chosen tag stays for a full interval before the cycle
            // continues from index + 1.
            sendNextMessage();
        }
    }

    private final class TagTextClickListener implements OnClickListener {
        private FSKKSubStanceEntity.Tag tag;

        private TagTextClickListener(FSKKSubStanceEntity.Tag tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            // Opens the tag page for the tag this label was built for, using this view's context.
            KKTagActivity.start(getContext(), tag);
        }
    }
}
