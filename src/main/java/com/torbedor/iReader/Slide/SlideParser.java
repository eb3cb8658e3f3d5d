/*
 * Turns slide configuration XML into a list of SlideLine objects with a SAX handler. Each
 * SlideLine element starts a new line, each Slide inside it becomes a SlideRow added to that line
 * when it closes, and each Plugin inside a Slide becomes a SlideRowChildren added to that row. The
 * resources element supplies the apk versions, the banner path and URL, and a horizontal line
 * position that is written to APP. onParser reports whether the result should be used, and the
 * getters read what the last parse collected.
 */
package com.torbedor.iReader.Slide;

import android.os.Build;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.STR;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SlideParser implements Serializable
{
	private static final long serialVersionUID = 7835803744671770999L;
	
	/**
	 * plugin_tts versions at or above this value are replaced by the fixed lower-version entry on
	 * devices below MIN_SUPPORT_ANDROID_VERSION.
	 */
	private final int ZY_TTS_MIN_VERSION = 306;
	private static final String DEFAULT_LOWER_VERSION_TTS_PLUGINVERSION = "206.0";
	private static final String DEFAULT_LOWER_VERSION_TTS_PLUGINURL = "https://cdn.example/group8/M00/48/15/wKgHkGLqJe-EJSVJAAAAAKMAces6358639005755?v=7RALlypt&amp;t=wKgHkGLqJe8.";
	private static final String DEFAULT_LOWER_VERSION_TTS_SHOWNAME = "语音朗读插件V206";   
	
	private static final String TAG_RESOURCE = "resources";
	private static final String RESOURCE_APKVERSION = "apkVersion";
	private static final String RESOURCE_BANNER_PATH = "banner";
	private static final String RESOURCE_BANNER_URL = "bannerUrl";
	private static final String RESOURCE_HORLINEPOSITION = "horLinePosition";

	private static final String TAG_SLIDELINE = "SlideLine";
	private static final String TAG_SLIDELINE_SLIDE = "Slide";
	private static final String SLIDELINE_SLIDE_ID = "id";
	private static final String SLIDELINE_SLIDE_BARTYPE = "SlidebarType";
	private static final String SLIDELINE_SLIDE_NAME = "SlideName";
	private static final String SLIDELINE_SLIDE_ICON_NAME = "SlideIconName";
	private static final String SLIDELINE_SLIDE_ICON_URL = "SlideIconUrl";
	private static final String SLIDELINE_SLIDE_URL = "SlideURL";

	private static final String TAG_SLIDELINE_SLIDE_PLUGIN = "Plugin";
	private static final String SLIDELINE_SLIDE_INTRODUCE = "SlideIntroduce";
	private ArrayList<SlideLine> mArrayList;

	private static final int MIN_SUPPORT_ANDROID_VERSION = 23; // 6.0
	/**
	 * Bit flags in parseState that track which element the handler is inside; each is set when its
	 * element starts and cleared when it ends.
	 */
	private static final int SLIDE_LINE = 1 << 0;
	private static final int SLIDE_LINE_ROW = 1 << 1;
	private static final int SLIDE_LINE_ROW_PLUGIN = 1 << 2;
	private String mApkVersions;
	private String mBannerPath;
	private String mBannerURL;

	public SlideParser()
	{
		// Banner fields start empty, so the getters return "" when no resources element with
		// attributes is parsed.
		mBannerURL = "";
		mBannerPath = "";
	}

	public ArrayList<SlideLine> getArrayList()
	{
		return mArrayList;
	}

	public String getBannerPath()
	{
		return mBannerPath;
	}

	public String getBannerURL()
	{
		return mBannerURL;
	}

	public boolean isEmpty()
	{
		return mArrayList == null || mArrayList.isEmpty();
	}

	public boolean onParser(InputStream stream, boolean isBackup)
	{
		// The list is replaced on every call, even when the stream is null, so a parser holds only
		// the result of its latest parse.
		mArrayList = new ArrayList<SlideLine>();
		boolean result = false;
		if (stream == null)
			return result;

		try
		{
			// 创建一个SAX解析工厂
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 创建一个SAX解析类
			SAXParser parser = factory.newSAXParser();

			parser.parse(stream, new DefaultHandler() {
				private SlideLine currentLine;
				private SlideRow currentSlide;
				private SlideRowChildren currentPlugin;
				private int parseState;

				@Override
				public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException
				{
					// 不加载外部实体
					return new InputSource(new StringReader(""));
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException
				{
					super.endElement(uri, localName, qName);
					if (localName.compareTo(TAG_SLIDELINE) == 0)
					{
						parseState &= ~SLIDE_LINE;
						// A line is appended only when it closes, after its rows were added, so
						// the list follows document order.
						mArrayList.add(currentLine);
					}else if (localName.compareTo(TAG_SLIDELINE_SLIDE) == 0)
					{
						parseState &= ~SLIDE_LINE_ROW;
						if (null != currentLine)
						{
							currentLine.addRow(currentSlide);
						}
					}else if (localName.compareTo(TAG_SLIDELINE_SLIDE_PLUGIN) == 0)
					{
						parseState &= ~SLIDE_LINE_ROW_PLUGIN;
						if (null != currentSlide)
						{
							currentSlide.add(currentPlugin);
						}
					}
				}

				@Override
				public void startDocument() throws SAXException
				{
				}

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
				{
					super.startElement(uri, localName, qName, attributes);
					if (localName.compareTo(TAG_RESOURCE) == 0)
					{
						if (attributes.getLength() > 0)
						{
							mApkVersions = attributes.getValue(RESOURCE_APKVERSION);
							mBannerPath = attributes.getValue(RESOURCE_BANNER_PATH);
							mBannerURL = attributes.getValue(RESOURCE_BANNER_URL);
							// This value is written straight into a static field on APP, so
							// parsing has an effect beyond this object.
							APP.mSlideHorLinePosition  = attributes.getValue(RESOURCE_HORLINEPOSITION);
						}
					}else if (localName.compareTo(TAG_SLIDELINE) == 0)
					{
						// Each SlideLine resets the state and the current row and plugin, so a new
						// line starts with no row or plugin carried over.
						parseState = 0;
						parseState |= SLIDE_LINE;
						currentLine = new SlideLine();
						currentSlide = null;
						currentPlugin = null;
					}else if (localName.compareTo(TAG_SLIDELINE_SLIDE) == 0)
					{
						parseState |= SLIDE_LINE_ROW;
						String mName = attributes.getValue(SLIDELINE_SLIDE_NAME);
						String mIconName = attributes.getValue(SLIDELINE_SLIDE_ICON_NAME);
						String mIconUrl = attributes.getValue(SLIDELINE_SLIDE_ICON_URL);
						String mUrl = attributes.getValue(SLIDELINE_SLIDE_URL);
						String mIntroduce = attributes.getValue(SLIDELINE_SLIDE_INTRODUCE);
						String id = attributes.getValue(SLIDELINE_SLIDE_ID);
						String slideBarType = attributes.getValue(SLIDELINE_SLIDE_BARTYPE);
						currentSlide = new SlideRow(mName, mIconName, mIconUrl, mUrl, mIntroduce, id, slideBarType);
					}else if (localName.compareTo(TAG_SLIDELINE_SLIDE_PLUGIN) == 0)
					{
						parseState |= SLIDE_LINE_ROW_PLUGIN;
						String isHideStr = attributes.getValue("hide");
						currentPlugin = new SlideRowChildren();
						currentPlugin.mName = attributes.getValue("pluginName");
						currentPlugin.mVersion = attributes.getValue("pluginVersion");
						
						
						// Below API 23, a plugin_tts entry whose version is 306 or more gets the
						// fixed fallback URL, show name and version 206.0; e.g. version 310 on API
						// 21 gets the fallback, while 300 keeps its own values.
						if(Build.VERSION.SDK_INT < MIN_SUPPORT_ANDROID_VERSION && 
								currentPlugin.mName.equals("plugin_tts") && Float.parseFloat(currentPlugin.mVersion) >= ZY_TTS_MIN_VERSION)
						{	
							
							currentPlugin.mURL = URL.appendURLParam(DEFAULT_LOWER_VERSION_TTS_PLUGINURL);
							currentPlugin.mShowName = DEFAULT_LOWER_VERSION_TTS_SHOWNAME;
							currentPlugin.mVersion = DEFAULT_LOWER_VERSION_TTS_PLUGINVERSION;
						}else {
							currentPlugin.mURL = URL.appendURLParam(attributes.getValue("pluginURL"));
							currentPlugin.mShowName = attributes.getValue("pluginShowName");
						}
						currentPlugin.mCRC = attributes.getValue("pluginCRC");
						currentPlugin.mIconURL = attributes.getValue("iconURL");
						currentPlugin.mApplyVersion = attributes.getValue("applyVersion");
						
						// A missing hide attribute means 0; a non-integer value throws, which ends
						// the whole parse with a false result.
						currentPlugin.isHide = !STR.isEmpty(isHideStr) ? Integer.parseInt(isHideStr) : 0;
						currentPlugin.mKey = attributes.getValue("id");
						// Sets the enclosing row's slide type to 1 as soon as a Plugin element
						// opens inside it.
						currentSlide.mSlideType = 1;
					}
				}
			});

			// Backup input is accepted whenever at least one line was parsed.
			if (isBackup)
			{
				result = mArrayList.isEmpty() ? false : true;
			}else
			{
				// Other input also needs its apkVersion to be absent or to contain
				// Device.APP_UPDATE_VERSION as a substring; e.g. "7.1,7.2" passes when that
				// version is "7.2", while "7.1" alone gives false even if lines were parsed.
				result = mApkVersions == null || mApkVersions.contains(Device.APP_UPDATE_VERSION) ? mArrayList.isEmpty() ? false
						: true : false;
			}

		}catch (Exception ex)
		{
			// Any parse failure leaves result false, while mArrayList keeps whatever lines were
			// added before it.
			ex.printStackTrace();
		}finally
		{
			// onParser closes the stream it is given, whether parsing succeeded or not.
			if(null != stream)
			{
				try
				{
					stream.close();
				}catch (IOException e)
				{
					e.printStackTrace();
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
