package com.welbera.cbif.taglib;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.util.ContextUtil;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;

/**
 * 
 * @ClassName: EForEachTag
 * 
 */
public class EForEachTag extends ETPBaseTag {
	private static final long serialVersionUID = -8477369837000983929L;

	private int start; // 指定初始索引的值
	private int end; // 指定终止索引值
	private int endAttr; // value of the end attribute as set on the tag
	private int increment = 1; // 指定索引自动增长的值
	private int current; // 当前元素索引(计算得出)
	private String icollName; // IndexedCollection的引用名称
	private String scope; // icollName 的作用域
	private IndexedCollection icoll = null; // IndexedCollection对象
	private StringBuffer output; // 输出内容

	public int doStartTag() throws JspException {
		initTransCtx();
		output = new StringBuffer("");
		// Needs either a preset icoll or an icollName. icollName takes precedence, and an element
		// that is not an IndexedCollection skips the body.
		if (icoll == null && StringUtil.isNullorEmpty(icollName)) {
			return SKIP_BODY;
		}
		if (!StringUtil.isNullorEmpty(icollName)) {// 从variable 中取
			DataElement ele = ContextUtil.getDataByScope(transCtx, icollName, scope);
			if (!IndexedCollection.class.isInstance(ele))// ele不是集合类型
				return SKIP_BODY;

			icoll = (IndexedCollection) ele;
		}

		// An end of zero or less, or past the size, means the whole collection; for example, size
		// 5 with end 9 gives end 5.
		end = endAttr;
		if (end <= 0 || end > icoll.size()) {
			end = icoll.size();
		}
		current = start;
		if (current >= end) {
			return SKIP_BODY;
		}
		return EVAL_BODY_BUFFERED;
	}

	public int doAfterBody() throws JspException {
		// 遍历输出
		if (bodyContent != null) {
			// Replaces rather than appends. The buffered bodyContent keeps every pass's output, so
			// appending would repeat earlier passes.
			output.replace(0, output.length(), bodyContent.getString());
			current += increment;
			if (current < end) {
				return EVAL_BODY_AGAIN;
			}
		}
		// Set back to start when the loop ends, so a reused instance begins at start.
		current = start;
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		// With no collection nothing is written. The rest of the page is skipped only when neither
		// icollName nor icoll is set; a named element that is missing or not a collection only
		// skips the loop.
		if (icoll == null) {
			output = null;
			return StringUtil.isNullorEmpty(icollName) ? SKIP_PAGE : EVAL_PAGE;
		} else {
			try {
				// 向page中写输出结果
				pageContext.getOut().write(output.toString());
			} catch (IOException e) {
				// 错误继续运行
			}
			return EVAL_PAGE;
		}
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
		this.endAttr = end;
	}

	public int getIncrement() {
		return increment;
	}

	public void setIncrement(int increment) {
		// A zero or negative increment becomes 1, so current always advances toward end.
		if (increment <= 0) {
			this.increment = 1;
		} else {
			this.increment = increment;
		}
	}

	public String getIcollName() {
		return icollName;
	}

	public void setIcollName(String icollName) {
		this.icollName = icollName;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public IndexedCollection getIcoll() {
		return icoll;
	}

	public void setIcoll(IndexedCollection icoll) {
		this.icoll = icoll;
	}

	public int getCurrent() {
		return current;
	}

	@Override
	public void release() {
		super.release();
		// Clears end so a reused instance recomputes it from the next collection's size.
		end = 0;
		endAttr = 0;
	}

}
