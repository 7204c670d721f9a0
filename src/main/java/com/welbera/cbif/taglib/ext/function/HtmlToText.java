/*
 * Prints a plain-text excerpt of the tag's value. doEndTag first runs the base-class setup through
 * initTransCtx and initContextData, then reads getValue(). stripHtml removes script blocks, style
 * blocks, the remaining tags and whitespace. The text is then cut to length characters, with "..."
 * added when cut. Any failure, including one raised by stripHtml, is rethrown as a JspTagException
 * so the page stops instead of showing partial output.
 */
package com.welbera.cbif.taglib.ext.function;

import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * <P>name：提取html标签内容并截长度</p>
 */
public class HtmlToText extends SimpleInputBaseTag {
    // 定义文本长度
    private int length = 30;

    /**
     * Construct a new <code>HtmlToText</code> instance with default values.
     */
    public HtmlToText() {
        super();
        // Both inherited collection settings start as null for each new instance.
        this.setIcoll(null);
        this.setIcollName(null);
    }

    public int doEndTag() throws JspException {
        initTransCtx();
        // 初始化上下文数据，准备开始解析标签
        initContextData();
        if (StringUtil.isNullorEmpty(String.valueOf(this.getLength()))) {
            try {
                pageContext.getOut().write("htmltotext ext tag:length is null");
            } catch (IOException e) {
                // If even the notice cannot be written, the tag returns at once without printing a
                // value.
                return SKIP_BODY;
            }
        }
        try {

            StringBuffer result = new StringBuffer();
            if (this.getValue() != null) {
                // The stored value is replaced by its stripped form, so the length test and both
                // substrings below measure the text without tags.
                this.setValue(stripHtml(this.getValue()));
                // Only text strictly shorter than length is printed whole; with length 30, a
                // 29-character text is printed as is, while a 30- or 45-character text becomes its
                // first 30 characters plus "...".
                if (this.getValue().length() < length)
                    result.append(this.getValue().substring(0, this.getValue().length()));    
                else {
                    // Math.max keeps the end index at zero or above, so a negative length prints
                    // just "...".
                    result.append(this.getValue().substring(0, Math.max(length, 0)));
                    result.append("...");
                }
            }
            pageContext.getOut().write(result.toString());
        }
        catch (Exception ex) {
            throw new JspTagException("HtmlToText error! " + ex.toString());
        }
        // Continue processing this page
        return EVAL_PAGE;
    }

    /**
     * 去掉HTML标签
     * 
     * @param content
     *            String
     */
    private static String stripHtml(String content) throws JspTagException {
        String htmlStr = content;
        String textStr = "";
        java.util.regex.Pattern p_script;
        java.util.regex.Matcher m_script;
        java.util.regex.Pattern p_style;
        java.util.regex.Matcher m_style;
        java.util.regex.Pattern p_html;
        java.util.regex.Matcher m_html;

        try {
            // Lazy quantifiers make each script block end at its own closing tag, so two separate
            // blocks are removed one by one and the text between them is kept.
            String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; // 定义script的正则表达式
            String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; // 定义style的正则表达式
            String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
            p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
            m_script = p_script.matcher(htmlStr);
            // Script and style blocks are removed together with their contents before the generic
            // tag pass; removing tags first would leave the code inside them behind as text.
            htmlStr = m_script.replaceAll(""); // 过滤script标签
            p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
            m_style = p_style.matcher(htmlStr);
            htmlStr = m_style.replaceAll(""); // 过滤style标签
            p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
            m_html = p_html.matcher(htmlStr);
            // Any remaining tag is removed and its content kept, e.g. "<p>Hi <b>there</b></p>"
            // becomes "Hi there" here.
            htmlStr = m_html.replaceAll(""); // 过滤html标签
            // Line breaks, tabs and the listed space characters are dropped entirely, so the
            // earlier "Hi there" ends as "Hithere".
            textStr = htmlStr.replaceAll("[\\n\\r\\t  ]", ""); // 过滤换行回车空格
        }
        catch (Exception e) {
            throw new JspTagException("HtmlToText error! " + e.toString());

        }
        return textStr; // 返回文本字符串
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
