/*
 * Parses the server's chapter response into public fields. These are read from the Charging,
 * DownloadInfo and bookCatalog objects inside Data, plus an optional IsBatch flag.
 */
package com.torbedor.iReader.cartoon;

import android.text.TextUtils;

import org.json.JSONObject;

//读取阅章时，服务端返回的数据保存在此
public class ChapterInfo {
	public int feeType;
	public String discountInfo;
	public double price;
	public String orderUrl;
	public int bookType;
	public long bookId;
	public String bookName;
	public int chapterId;
	public String chapterName;
    public int feeUnit;
    /**
     * Stays true when the response carries no IsBatch key.
     */
    public boolean isBatch = true;

	public ChapterInfo(String response) {
		parseJson(response);
	}

	private void parseJson(String response) {
		// A null or empty response leaves every field at its default.
		if (TextUtils.isEmpty(response))
			return;
		try {
			JSONObject Data = new JSONObject(response).getJSONObject("Data");

			JSONObject Charging = Data.getJSONObject("Charging");
			JSONObject DownloadInfo = Data.getJSONObject("DownloadInfo");
			JSONObject bookCatalog = Data.getJSONObject("bookCatalog");

			feeType = Charging.getInt("FeeType");
			discountInfo = Charging.getString("DiscountInfo");
			price = Charging.getDouble("Price");
			orderUrl = Charging.getString("OrderUrl");

			bookType = bookCatalog.getInt("bookType");
			bookId = bookCatalog.getLong("bookId");

			bookName = DownloadInfo.getString("BookName");
			chapterId = DownloadInfo.getInt("ChapterId");
            feeUnit  = DownloadInfo.getInt("FeeUnit");
			// The contains check scans the whole response text, not just DownloadInfo.
			if(response.contains("ChapterName")) {
				chapterName = DownloadInfo.getString("ChapterName");
			}
			if(response.contains("IsBatch")) {
				isBatch = Data.getBoolean("IsBatch");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
