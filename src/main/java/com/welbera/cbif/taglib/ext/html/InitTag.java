/*
 * A JSP tag that, at its end, sets the watermark image file for ImageUnit under the web
 * application's real root. It then writes stylesheet links and script includes for the ext3
 * resources, plus a script that sets the global jsPath to href. BodyTagSupport buffers the body by
 * default, and this tag never writes that buffer, so any body content is not output.
 */
package com.welbera.cbif.taglib.ext.html;

import com.welbera.cbif.taglib.ext.unit.FormatCode;
import com.welbera.cbif.taglib.ext.unit.ImageUnit;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class InitTag extends BodyTagSupport {
	private static final long serialVersionUID = -4158276161426487696L;
	
	private String href;
	private String lang = "CN";

	public int doEndTag() throws JspException {
		ServletContext servletContext = pageContext.getServletContext();
		// getRealPath("/") gives the application's file-system root, and the watermark path is
		// appended to it with backslash separators.
		String path = servletContext.getRealPath("/");
		ImageUnit.setWatermark(path + "ext3\\xsh\\images\\watermark.png");
		
		FormatCode formatCode = new FormatCode();

		// Drops the first character of href, so href "/app" gives "app", and each pattern's ?
		// takes it, giving "/app/ext3/css/ext-all.css".
		path = href.substring(1);
		formatCode.add("\n");
		formatCode.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/?/ext3/css/ext-all.css\" />", path);
		formatCode.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/?/ext3/css/examples.css\" />", path);
		formatCode.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/?/ext3/css/GroupSummary.css\" />", path);
		formatCode.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/?/ext3/xsh/css/ext-expand.css\" />", path);
		formatCode.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/?/ext3/xsh/css/scroll_style.css\" />", path);

		//ext的核心
		formatCode.add("<script type=\"text/javascript\" src=\"/?/ext3/js/ext-base.js\"></script>", path);
		formatCode.add("<script type=\"text/javascript\" src=\"/?/ext3/js/ext-all.js\"></script>", path);
		formatCode.add("<script type=\"text/javascript\" src=\"/?/ext3/js/GroupSummary.js\"></script>", path);
		formatCode.add("<script type=\"text/javascript\" src=\"/?/ext3/js/ext-xsh-editgrid.js\"></script>", path);
		// The lang value picks the locale file, so the default "CN" loads ext-lang-zh_CN.js.
		formatCode.add("<script type=\"text/javascript\" src=\"/?/ext3/js/ext-lang-zh_" + this.getLang() + ".js\"></script>", path);
	
		//ext的扩展
		formatCode.add("<script type=\"text/javascript\" src=\"/?/ext3/xsh/js/ext-expand.js\"></script>",path);
		formatCode.add("<script type=\"text/javascript\" src=\"/?/ext3/xsh/js/xsh-core.js\"></script>",path);
		formatCode.add("<script type=\"text/javascript\" src=\"/?/ext3/xsh/js/ext-htmleditor-expand.js\"></script>", path);
		formatCode.add("<script>");
		// jsPath receives href unchanged, including its leading character.
		formatCode.add("    jsPath = '?';", getHref());
		formatCode.add("</script>");
		
		// A failed write is only printed to the error stream, and the page still continues with
		// EVAL_PAGE.
		try {
			pageContext.getOut().write(formatCode.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return EVAL_PAGE;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
