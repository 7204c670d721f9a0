/*
 * Builds a context named chartCtx whose data holds three rows (value, series, category) plus
 * title, domain and range labels. For each of seven chart type names it sets chartType, has
 * imageService build the chart, and saves it as a 400×300 JPEG with JFreeChart. Reading each file
 * back and checking its width shows a decodable image was written.
 */
package com.welbera.cbif.etp.services.image;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartUtilities;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.test.ShippedConfigTest;

/**
 * 图表：配置中的imageService从上下文数据生成七种图表，各写成JPEG。
 */
public class ImageServiceTest extends ShippedConfigTest {

	/**
	 * A per-test folder, so each run writes fresh JPEG files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Values are kept as strings, the form the chart data rows carry them in.
	 */
	private static KeyedCollection row(String value, String series, String category) throws Exception {
		KeyedCollection row = new KeyedCollection("row");
		row.addElement("value", value);
		row.addElement("series", series);
		row.addElement("category", category);
		return row;
	}

	@Test
	public void writesEachChartTypeAsJpeg() throws Exception {
		ImageService images = (ImageService) ETPObjectFactory.getETPObjectFactory().getService("imageService");
		IndexedCollection rows = new IndexedCollection("chartRows");
		// Two series across two categories: 存款 has 一月 and 二月, while 贷款 has only 一月.
		rows.addElement(row("3", "存款", "一月"));
		rows.addElement(row("5", "贷款", "一月"));
		rows.addElement(row("4", "存款", "二月"));
		KeyedCollection data = new KeyedCollection("chartData");
		data.addElement(rows);
		// Added with null here; the loop sets the actual type before each chart is built.
		data.addElement("chartType", null);
		data.addElement("chartTitle", "月报");
		data.addElement("chartDomain", "月份");
		data.addElement("chartRange", "金额");
		Context ctx = new Context("chartCtx");
		ctx.setDataCollection(data);
		for (String type : new String[] { "PieChart", "PieChart3D", "BarChart", "BarChart3D", "LineChart", "StackedBarChart", "StackedBarChart3D" }) {
			ctx.setValueAt("chartType", type);
			File jpeg = tmp.newFile(type + ".jpg");
			ChartUtilities.saveChartAsJPEG(jpeg, images.createChart(ctx), 400, 300);
			// 400 is the width passed to saveChartAsJPEG, so a match shows the file holds the
			// rendered chart.
			assertEquals(400, ImageIO.read(jpeg).getWidth());
		}
	}
}
