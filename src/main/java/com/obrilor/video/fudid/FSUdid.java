/*
 * Keeps one device identifier for the process and mirrors it into shared preferences and into a
 * properties file on each valid storage volume. init fills the sp and persistPaths fields and then
 * calls load, which reads both stores and reconciles them: when both hold a value the file copy
 * wins, and when only one holds it, it is copied to the other. When neither store yields a value,
 * generate builds a fresh identifier from the values in Args, and persist writes it to both
 * stores. get returns an empty string until an init call has set the identifier.
 */
package com.obrilor.video.fudid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.obrilor.fudid.fudid;
import com.obrilor.video.util.FSDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 通用唯一设备编号管理类。<br>
 * fudid：obrilor universal device identification.<br>
 * fudid保存在首选项及各有效存储卷上的持久化文件中。<br>
 * fudid的取用顺序：<br>
 * 1) 从首选项和磁盘文件中载入，两者都存在时以磁盘文件为准并同步到首选项，<br>
 *    只存在一方时同步到另一方。<br>
 * 2) 若都不存在，则生成新的fudid并保存到首选项和磁盘文件中。<br>
 */
public class FSUdid
{
	/** SharedPreferences名称 */
	private static final String PREF_FUDID = "fudid";
	
	/** 静态引用 */
	private static FSUdid instance = null;
	
	/**
	 * 获得单实例。
	 * 
	 * @return 单实例
	 */
	public static FSUdid getInstance()
	{
		// Created on the first call; every later call returns that same object.
		if (null == FSUdid.instance)
		{
			FSUdid.instance = new FSUdid();
		}
		return FSUdid.instance;
	}
	
	/** 当前UDID */
	private String strUDID = null;
	
	/**
	 * 构造函数。
	 */
	public FSUdid()
	{
	}
	
	/**
	 * 初始化单实例。若尚未载入UDID，则从首选项及持久化文件中载入，<br>
	 * 不存在时生成新的UDID并保存。
	 * 
	 * @param context 上下文
	 * @param args 初始化通用唯一设备编号参数。
	 * 
	 * @see FSUdid.Args
	 */
	@SuppressLint("InlinedApi")
	public void init(Context context, FSUdid.Args args)
	{
		// Once an identifier is held, further init calls do nothing, so Args passed on a later
		// call are ignored.
		if (null == strUDID)
		{
			try
			{
				// This call has its own try, so its failure still lets the file stores work. sp
				// then stays null, which makes persistToPreference skip its write and
				// loadFromPreference return null.
				this.sp = context.getSharedPreferences(FSUdid.PREF_FUDID, Context.MODE_MULTI_PROCESS);
			}
			catch (Exception e)
			{
			}
			try
			{
				// Must be set before load, because both the file reader and the file writer walk
				// this volume list.
				this.persistPaths = FSDevice.FileSystem.getValidVolumes(context);
				this.strUDID = load();
				// Null here means neither store held a value, or loading failed.
				if (null == this.strUDID)
				{
					// A null args or type throws at this point. The catch leaves strUDID null, so
					// get returns "" and a later init call can try again.
					this.strUDID = this.generate(args.getType().getType(), args.getChannelID(), //
							args.getStrMac(), args.getStrDeviceID(), args.getStrAndroidID());
					this.persist(this.strUDID);
				}
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * 获得通用唯一设备编号。
	 * 
	 * @return 编号，未初始化时为空字符串
	 */
	public String get()
	{
		// Before a successful init this yields "" rather than null.
		return (null != this.strUDID ? this.strUDID : "");
	}
	
	/**
	 * 产生序列号。
	 * 
	 * @param appType 产品类型
	 * @param channelID 渠道ID
	 * @param strMac 网卡MAC地址
	 * @param strDeviceID 设备ID
	 * @param strAndroidID Android手机ID
	 * @return 新的序列号
	 */
	private String generate(short appType, int channelID, String strMac, String strDeviceID, String strAndroidID)
	{
		return fudid.create(appType, channelID, strMac, strDeviceID, strAndroidID);
	}
	
	/**
	 * 加载UDID，包括首选项及持久化文件(可能会无效)。算法如下：<br>
	 * 两者都存在时以持久化文件为准，若编号不同，则更新首选项。<br>
	 * 只有首选项存在时写入持久化文件；只有持久化文件存在时写入首选项。
	 * 
	 * @return String
	 */
	private String load()
	{
		String strUDID = null;
		try
		{
			// Both stores are read before any decision, so the branches below can compare them.
			String strUDID_Preference = this.loadFromPreference();
			String strUDID_File = this.loadFromPersistFiles();
			if (null != strUDID_Preference)
			{
				if (null != strUDID_File)
				{
					// Example: preference holds "A" and a volume file holds "B". The preference is
					// rewritten to "B" and "B" is returned.
					if (!strUDID_Preference.equals(strUDID_File))
					{
						this.persistToPreference(strUDID_File);
					}
					strUDID = strUDID_File;
				}
				else
				{
					// Only the preference had a value, so it is written into the file on every
					// volume.
					this.persistToPersistFiles(strUDID_Preference);
					strUDID = strUDID_Preference;
				}
			}
			else if (null != strUDID_File)
			{
				// Only a file had a value, so it is copied into the preference.
				this.persistToPreference(strUDID_File);
				strUDID = strUDID_File;
			}
		}
		catch (Exception e)
		{
		}
		// Stays null when neither store had a value. init then generates a new identifier.
		return strUDID;
	}
	
	/** 首选项实例 */
	private SharedPreferences sp = null;
	
	/**
	 * 从首选项中加载UDID。
	 * 
	 * @return UDID，不存在时为null
	 */
	private String loadFromPreference()
	{
		String strUDID = null;
		try
		{
			strUDID = sp.getString(FSUdid.PREF_FUDID, null);
		}
		catch (Exception e)
		{
		}
		return strUDID;
	}
	
	/** UDID持久化磁盘文件 */
	private final String PERSIST_UDID_FILE = ".fudid";
	/** UDID持久化文件属性名称 */
	private final String PERSIST_UDID_KEY = PREF_FUDID;
	/** UDID持久化文件路径集合，不含文件本身 */
	private FSDevice.FileSystem.Volume[] persistPaths = null;
	
	/**
	 * 从磁盘持久化文件中读取UDID，取第一个能成功读取的文件。
	 * 
	 * @return UDID，不存在时为null
	 */
	private String loadFromPersistFiles()
	{
		String strUDID = null;
		// A null or empty volume list leaves the result null.
		if (null != this.persistPaths)
		{
			for (FSDevice.FileSystem.Volume volume : this.persistPaths)
			{
				// The file sits directly under each volume's root path, and the same name is used
				// on every volume.
				File f = new File(volume.getPath() + "/" + PERSIST_UDID_FILE);
				if (f.exists())
				{
					FileInputStream fis = null;
					try
					{
						fis = new FileInputStream(f);
						Properties p = new Properties();
						p.load(fis);
						// A file that loads but lacks the key still ends the search, and the
						// result is null.
						strUDID = p.getProperty(PERSIST_UDID_KEY, null);
						// The loop stops at the first file that opens and parses. A read error
						// falls to the catch, and the next volume is tried.
						break;
					}
					catch (Exception e)
					{
					}
					finally
					{
						// Runs on both the success path and the error path, so the stream is
						// closed even after the break.
						if (null != fis)
						{
							try
							{
								fis.close();
							}
							catch (Exception e)
							{
							}
						}
					}
				}
			}
		}
		return strUDID;
	}
	
	/**
	 * 持久化UDID。
	 * 
	 * @param uuid
	 */
	private void persist(String uuid)
	{
		// The preference is written first, then the file on every volume.
		this.persistToPreference(uuid);
		this.persistToPersistFiles(uuid);
	}
	
	/**
	 * 将UDID保存到首选项中。
	 * 
	 * @param uuid
	 */
	private void persistToPreference(String uuid)
	{
		if (null != this.sp)
		{
			try
			{
				SharedPreferences.Editor editor = this.sp.edit();
				editor.putString(FSUdid.PREF_FUDID, uuid);
				// commit writes synchronously. Its boolean result is not checked.
				editor.commit();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * 将UDID保存到持久化磁盘文件中。
	 * 
	 * @param uuid
	 */
	private void persistToPersistFiles(String uuid)
	{
		if (null != this.persistPaths)
		{
			// Every volume is written and any existing file is overwritten. A failure on one
			// volume does not stop the others.
			for (FSDevice.FileSystem.Volume volume : this.persistPaths)
			{
				FileOutputStream fos = null;
				try
				{
					fos = new FileOutputStream(volume.getPath() + "/" + this.PERSIST_UDID_FILE);
					Properties p = new Properties();
					p.setProperty(PERSIST_UDID_KEY, uuid);
					// Properties.store writes the second argument as a comment line, followed by a
					// timestamp comment and the key=value line.
					p.store(fos, "obrilor persistent udid");
					// Closed here on success. On failure the catch closes it instead.
					fos.close();
				}
				catch (Exception e)
				{
					if (null != fos)
					{
						try
						{
							fos.close();
						}
						catch (Exception e2)
						{
						}
					}
				}
			}
		}
	}
	
	/**
	 * 初始化通用唯一设备编号参数。
	 */
	public static class Args
	{
		/**
		 * 构造函数。
		 * 
		 * @param type 产品类型，@see FSAppType
		 * @param channelID 渠道ID
		 * @param strMac 网卡MAC地址
		 * @param strDeviceID 设备ID
		 * @param strAndroidID Android手机ID
		 */
		public Args(FSAppType type, int channelID, String strMac, String strDeviceID, String strAndroidID)
		{
			// Values are stored unchecked. Null strings reach generate as they are.
			this.type = type;
			this.channelID = channelID;
			this.strMac = strMac;
			this.strDeviceID = strDeviceID;
			this.strAndroidID = strAndroidID;
		}
		
		/**
		 * 获得产品类型。
		 * 
		 * @return 产品类型
		 */
		public FSAppType getType()
		{
			return this.type;
		}
		
		/**
		 * 获得渠道ID。
		 * 
		 * @return 渠道ID
		 */
		public int getChannelID()
		{
			return this.channelID;
		}
		
		/**
		 * 获得MAC地址。
		 * 
		 * @return MAC地址
		 */
		public String getStrMac()
		{
			return this.strMac;
		}
		
		/**
		 * 获得设备ID。
		 * 
		 * @return 设备ID
		 */
		public String getStrDeviceID()
		{
			return this.strDeviceID;
		}
		
		/**
		 * 获得Android手机ID。
		 * 
		 * @return Android手机ID
		 */
		public String getStrAndroidID()
		{
			return this.strAndroidID;
		}
		
		/** 产品类型 */
		private FSAppType type;
		/** 渠道ID */
		private int channelID = 0;
		/** 网卡MAC地址 */
		private String strMac = null;
		/** 设备ID */
		private String strDeviceID = null;
		/** Android手机ID */
		private String strAndroidID = null;
	}
}
