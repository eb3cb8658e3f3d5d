/*
 * Uploads one note together with its book's summary as a single gzipped JSON post, then shows the
 * server's verdict. execute builds a "bookbase" object from the NoteBook and an always-empty
 * "bookmarks" array. It then adds a "booknotes" entry for a BookHighLight or a "bookScaleNotes"
 * entry for a PercentIdeaBean. That body is wrapped in an envelope with the inherited userId and
 * right, gzipped and posted to url. A response code of "0" triggers
 * ReadDialogManager.onUploadSuccess, and any other code shows the server's msg as a toast.
 */
package com.dj.cihuai.cloudsync;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.ui.manager.ReadDialogManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.math.BigDecimal;

import org.json.JSONObject;

public class BookNoteUploader extends BaseCloudRequest
{
    private LocalIdeaBean idea;
    private NoteBook      noteBook;
    private String        deviceName;

    public BookNoteUploader(NoteBook newBook, LocalIdeaBean newIdea, String user, String right, String url,
            String path)
    {
        super(null, user, right, url, path);
        this.idea = newIdea;
        this.noteBook = newBook;
    }

    /**
     * Assembles the note JSON by hand and casts idea to BookHighLight throughout, so only
     * execute's BookHighLight branch calls it. String values are appended as they are. color,
     * positionstartl, positionendl, chapterId and paragraphId are written as bare numbers, while
     * positionstart, positionend and notesType are quoted.
     */
    private String buildBookNoteJson()
    {
        // One timestamp is used for both "style" and "marktime", so the two fields always carry
        // the same value.
        long time = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append('{');

        sb.append("\"").append("uniquecheck")
                .append("\"").append(":");
        sb.append("\"").append(((BookHighLight) idea).getUnique())
                .append("\"").append(",");

        sb.append("\"").append("style")
                .append("\"").append(":");
        sb.append(time).append(",");

        sb.append("\"").append("color")
                .append("\"").append(":")
                .append(((BookHighLight) idea).color).append(",");

        sb.append("\"").append("summary")
                .append("\"").append(":").append("\"");
        // An empty summary is written as "", so the key is always present.
        if (STR.isEmpty(idea.summary)) {
            sb.append("");
        } else {
            sb.append(idea.summary);
        }
        sb.append("\"").append(",");

        // A null remark is sent as a fixed placeholder string rather than being left out.
        if (idea.remark != null) {
            sb.append("\"").append("remark")
                    .append("\"").append(":");
            sb.append("\"").append(idea.remark)
                    .append("\"").append(",");
        } else {
            sb.append("\"").append("remark")
                    .append("\"").append(":");
            sb.append("\"").append("1234@5678&0000")
                    .append("\"").append(",");
        }
        sb.append("\"").append("positionstart")
                .append("\"").append(":");
        sb.append("\"").append(idea.positionS)
                .append("\"").append(",");

        sb.append("\"").append("notesType")
                .append("\"").append(":");
        sb.append("\"")
                .append(((BookHighLight) idea).mIdea.noteType)
                .append("\"").append(",");

        sb.append("\"").append("positionend")
                .append("\"").append(":");
        sb.append("\"").append(idea.positionE)
                .append("\"").append(",");

        sb.append("\"").append("positionstartl")
                .append("\"").append(":")
                .append(((BookHighLight) idea).positionSL)
                .append(",");

        sb.append("\"").append("positionendl")
                .append("\"").append(":")
                .append(((BookHighLight) idea).positionEL)
                .append(",");

        sb.append("\"").append("chaptername")
                .append("\"").append(":");
        sb.append("\"").append(((BookHighLight) idea).getChapterName())
                .append("\"").append(",");

        sb.append("\"").append("chapterId")
                .append("\"").append(":")
                .append(idea.getChapterId()).append(",");

        sb.append("\"").append("paragraphId")
                .append("\"").append(":")
                .append(new BigDecimal(((BookHighLight) idea).getParagraphId()).toString())
                .append(",");

        // marktime is the last field, so no comma follows it before the closing brace.
        sb.append("\"").append("marktime")
                .append("\"").append(":")
                .append(time);

        sb.append('}');
        return sb.toString();
    }

    /**
     * Uses JSONObject, so unlike the note builder its values are escaped. Any exception from put
     * is swallowed, and the object is returned with whatever fields were added before the failure.
     */
    private String buildBookInfoJson()
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", noteBook.mBookName);
            obj.put("type", noteBook.mBookType);
            obj.put("readpostion", noteBook.mReadpostion);
            obj.put("readpercent", noteBook.mReadpercent);
            obj.put("bookid", noteBook.mUnique);
            obj.put("updatetime", noteBook.mLastUpdateTime);
            obj.put("marknum", noteBook.mMarknums);
            obj.put("notenum", noteBook.mNotenums);
            obj.put("noteScaleNum", noteBook.mScaleNotenums);
            obj.put("deviceName", deviceName);
        } catch (Exception e) {

        }
        return obj.toString();
    }

    @Override
    protected void execute()
    {
        StringBuilder sb = new StringBuilder();
        sb.append('{');

        sb.append("\"").append("bookbase")
                .append("\"").append(":");
        sb.append(buildBookInfoJson()).append(",");
        sb.append("\"").append("bookmarks")
                .append("\"").append(":");
        // No bookmarks are uploaded by this request; the empty array keeps the field present.
        sb.append('[').append(']').append(",");

        if (idea instanceof BookHighLight) {

            sb.append("\"").append("booknotes")
                    .append("\"").append(":");
            sb.append('[').append(buildBookNoteJson()).append(']');
            sb.append('}');
        } else if (idea instanceof PercentIdeaBean) {
            PercentIdeaBean pib = (PercentIdeaBean) idea;
            sb.append("\"").append("bookScaleNotes")
                    .append("\"").append(":");
            sb.append('[').append(pib.getJSONObject().toString()).append(']');
            sb.append('}');
        }

        // The finished book object is saved into books before the builder is cleared and reused
        // for the envelope. For example:
        // {"usr":"u","rgt":"r","books":[{"bookbase":{...},"bookmarks":[],"booknotes":[{...}]}]}.
        try {
            String books = sb.toString();
            sb.delete(0, sb.length());
            sb.append('{');
            sb.append("\"").append("usr").append("\"").append(":").append("\"").append(userId)
                    .append("\",");
            sb.append("\"").append("rgt").append("\"").append(":").append("\"").append(right)
                    .append("\",");
            sb.append("\"").append("books").append("\"").append(":[");
            sb.append(books).append("]}");
            // The envelope is encoded as UTF-8 and gzipped, and the result is the request body.
            byte[] data = Zip.gZip(sb.toString().getBytes("UTF-8"));
            // The listener is registered before the request is sent, so the response event cannot
            // arrive with no handler.
            httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

                @Override
                public void onHttpEvent(AbsHttpChannel channel, int what, Object node)
                {
                    // event 6 delivers the response body
                    if (what == 6) {
                        try {
                            byte[] bytes = (byte[]) node;
                            String json = new String(bytes, "UTF-8");
                            JSONObject object = new JSONObject(json);
                            // A missing code defaults to "", which takes the toast branch; a
                            // missing msg gives an empty toast.
                            String code = object.optString("code", "");
                            String msg = object.optString("msg", "");
                            if ("0".equals(code)) {
                                ReadDialogManager.getInstance().onUploadSuccess();
                            } else {
                                APP.showToast(msg);
                            }
                        } catch (Exception e) {
                            // Bad UTF-8 or malformed JSON in the reply is only logged, and neither
                            // success nor a toast follows.
                            LOG.e(e);
                        }
                    }
                }
            });
            // Sends data to url. Any exception thrown while building or sending is swallowed by
            // the outer catch.
            httpChannel.getUrlByteArray(url, data);
        } catch (Exception e) {

        }

    }
}
