/*
 * Builds one page of generated branch rows. It reads rowCount, the page size and the current page,
 * applies at most one paging command, clamps the page, appends that page's rows to the existing
 * rows collection, and writes the paging totals back.
 */
package demo;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.base.TransactionStep;
import com.welbera.cbif.util.ContextUtil;

/**
 * 示例应用的标签库步骤：按请求的rowCount生成机构表rows（code、name、level、type、amount、openDate）
 * 与分页数据：rows只放当前页的行（每页rowPerPage行，默认10行），currentPage按分页标签所按的
 * top/prev/next/end或goPage翻页，限于1至totalPages；会话中放入示例令牌tokenBak（tk+行数）、
 * 没有权限表itemIDIcoll时放入本交易；
 * 应答页面为taglib/&lt;page&gt;.jsp。
 */
public class TaglibRowsStep extends TransactionStep {

	private static final long serialVersionUID = 1L;

	public int execute(Context ctx) throws Exception {
		int count = Integer.parseInt((String) ctx.getValueAt("rowCount"));
		int size = ctx.containElement("rowPerPage") ? Integer.parseInt((String) ctx.getValueAt("rowPerPage")) : 10;
		// Ceiling division with a floor of one page: 25 rows at 10 per page give 34 / 10 = 3
		// pages, and 0 rows still give 1.
		int totalPages = Math.max((count + size - 1) / size, 1);
		int currentPage = Integer.parseInt((String) ctx.getValueAt("currentPage"));
		// Only the first command present counts, in the order top, prev, next, end, goPage; an
		// empty goPage is ignored.
		if (ctx.containElement("top"))
			currentPage = 1;
		else if (ctx.containElement("prev"))
			currentPage--;
		else if (ctx.containElement("next"))
			currentPage++;
		else if (ctx.containElement("end"))
			currentPage = totalPages;
		else if (ctx.containElement("goPage") && !"".equals(ctx.getValueAt("goPage")))
			currentPage = Integer.parseInt((String) ctx.getValueAt("goPage"));
		// Next from page 3 of 3 gives 4, which is clamped back to 3.
		currentPage = Math.min(Math.max(currentPage, 1), totalPages);
		IndexedCollection rows = (IndexedCollection) ctx.getElementAt("rows");
		// Row numbers are 1-based: page 3 at 10 per page with 25 rows yields rows 21 to 25.
		for (int i = (currentPage - 1) * size + 1; i <= Math.min(count, currentPage * size); i++) {
			KeyedCollection row = new KeyedCollection("row");
			row.addElement("code", String.format("B%03d", i));
			row.addElement("name", "Branch <" + i + ">");
			row.addElement("level", String.valueOf((i - 1) % 4 + 1));
			row.addElement("type", String.valueOf((i - 1) % 2 + 1));
			row.addElement("amount", String.valueOf(i * 1000.5));
			row.addElement("openDate", String.format("2024-01-%02d 09:30:00", (i - 1) % 28 + 1));
			rows.addElement(row);
		}
		ctx.setValueAt("totalRows", String.valueOf(count));
		ctx.setValueAt("totalPages", String.valueOf(totalPages));
		ctx.setValueAt("currentPage", String.valueOf(currentPage));
		ctx.setValueAt("pageRecorders", String.valueOf(size));
		ContextUtil.getOrAddDataByScope(ctx, "tokenBak", "session").setValue("tk" + count);
		Context session = ContextUtil.getContextByType(ctx, "session");
		// Added once per session, so later requests keep whatever list is already there.
		if (!session.containElement("itemIDIcoll")) {
			IndexedCollection items = new IndexedCollection("itemIDIcoll");
			KeyedCollection item = new KeyedCollection("item");
			item.addElement("itemName", "taglibFlow");
			items.addElement(item);
			session.addElement(items);
		}
		String page = (String) ctx.getValueAt("page");
		// Only word characters pass as a page name; anything else, such as a path with slashes,
		// falls back to form.jsp.
		ctx.setValueAt("replyPage", "taglib/" + (page.matches("\\w+") ? page : "form") + ".jsp");
		return 0;
	}
}
