/*
 * Builds an XHTML chapter document from plain text. wrapHtml concatenates the fixed header, style
 * head and body-open constants. It turns the first line into an h1 title and each remaining split
 * line into a bodytext paragraph, then closes the body and html.
 */
package com.torbedor.iReader.read.ui.chap;

public class HtmlTemplate {
    // XHTML基础框架
    public static final String xmlHeader =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\"\n" +
                    "  \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n" +
                    "<html xmlns=\"http://www.w3.org/1999/xhtml\">";

    public static final String headStyle =
            "<head>\n" +
                    "    <title></title>\n" +
                    "    <style>\n" +
                    "      /* H1标题 */\n" +
                    "h1.text-title-1 {\n" +
                    "    font-size: 20px;\n" +
                    "    line-height: 1.2em;\n" +
                    "    font-weight: bold;\n" +
                    "    margin-top: 10%;\n" +
                    "    text-align: center;\n" +
                    "    margin-bottom: 1.3em;\n" +
                    "    zy-text-type: main-body;\n" +
                    "}\n" +
                    "/* 默认正文段落 */\n" +
                    "p.bodytext {\n" +
                    "    zy-text-type: main-body;\n" +
                    "    font-size: 16px;\n" +
                    "    zy-text-indent: auto;\n" +
                    "}\n" +
                    "    </style>\n" +
                    "</head>";

    public static final String bodyOpen = "<body>";

    // 第一行标题模板
    public static final String titleTemplate =
            "<h1 class=\"text-title-1\">chapterName</h1>";

    public static final String bodyClose =
            "</body>\n" +
                    "</html>";

    /**
     * For "Ch 1\nA\nB", the result has the title "Ch 1" and the paragraphs A and B. An empty
     * string gives an empty title and no paragraphs, and trailing newlines add nothing because
     * split drops trailing empty strings. Any exception, such as one from null content, makes the
     * method return null.
     */
    public static String wrapHtml(String content) {
        StringBuilder sb = new StringBuilder();
        try {
            // 分割第一行作为标题
            String[] lines = content.split("\n");

            // 1. XML声明头
            sb.append(xmlHeader);

            // 2. 头部样式
            sb.append(headStyle);

            // 3. 主体开始
            sb.append(bodyOpen);

            // 4. 处理标题（第一行）
            String processedTitle = titleTemplate.replace("chapterName", lines[0]);
            // The placeholder word chapterName appears once in titleTemplate, so only the title
            // text is substituted there.
            sb.append(processedTitle);

            // 5. 处理正文段落
            for (int i = 1; i < lines.length; i++) {
                // Blank lines in the middle still become empty paragraphs, and line text is
                // inserted as is.
                sb.append("<p class=\"bodytext\">").append(lines[i]).append("</p>");
            }

            // 6. 结束标签
            sb.append(bodyClose);

        } catch (Exception e) {
            return null;
        }
        return sb.toString();
    }
}
