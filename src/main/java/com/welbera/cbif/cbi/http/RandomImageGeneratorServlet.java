/*
 * Generates a random code for a verification image, stores it in the HTTP session, and streams it
 * as an uncached JPEG. The init parameter type "0" selects digits only; any other value or none
 * selects digits and letters. The init parameter length sets the code length and falls back to 4.
 * The session attribute etp_randomImage is what later requests compare a user's input against.
 */
package com.welbera.cbif.cbi.http;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.util.algorithm.RandomString;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 随机数生成器．（随机图片）
 * 
 * <p>
 * 可通过此Servlet生成随机数字或字母图片．
 * 
 * <p>
 * [init-paramater]:<br/>
 * type = 0 生成随机数字图片. 其他则随机生成数字字母图片；
 * <p>
 * 默认如不带类型参数,则随机生成数字字母图片；
 * 
 */
public class RandomImageGeneratorServlet extends HttpServlet {

	private static final long serialVersionUID = -1783362041430980579L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String type = this.getInitParameter("type");
		int length = 4;
		String s = this.getInitParameter("length");
		// A missing or non-numeric length init parameter makes Integer.valueOf throw, which falls
		// back to 4 characters.
		try {
			length = Integer.valueOf(s);
		} catch (Exception e) {
			length = 4;
		}
		String teststr = "";
		if ("0".equals(type)) {
			//只取数字
			teststr = RandomString.random(length, "0-9|0-9|0-9|0-9|0-9", "");
		} else {
			//取字母和数字，字母去除l、o、i三个字母，解决识别问题；
			teststr = RandomString.random(length, "2-9|A-H|J-K|M-N|P-Z", "");
		}
		HttpSession session = request.getSession();
		// The code is stored in the session before the image is written, so the session holds it
		// even when writing the image fails.
		session.setAttribute("etp_randomImage", teststr);
		OutputStream sos = null; // 声明servelet输出流
		try {
			// Get the output stream for writing binary data in response	

			sos = response.getOutputStream();
			response.setHeader("Pragma", "no-cache"); // 禁止图像缓存
			response.setHeader("Cache-Control", "no-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("image/jpeg");

			String code = teststr;
			int width = 60;
			int height = 20;
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

			Graphics g = image.getGraphics();
			//设定背景色＃1A4876
			g.setColor(new Color(0x1A4876));
			// Fills the whole 60 by 20 image with the background color before the text is drawn.
			g.fillRect(0, 0, width, height);
			//设定字体颜色
			g.setColor(Color.white);
			//设定字体
			g.setFont(new Font("Arial", Font.PLAIN, 14));
			FontMetrics fontMetrics = g.getFontMetrics();
			Rectangle2D srect = fontMetrics.getStringBounds(code, g);

			// Centers the text. getX and getY are the bounds' offsets from the baseline point, and
			// getY is negative, so subtracting it moves the baseline down. With a height of 16 and
			// getY of -13, y is (20 - 16) / 2 + 13 = 15.
			g.drawString(code, //输出的字符串
					new Double((width - srect.getWidth()) / 2 - srect.getX()).intValue(), //文字的位置x座标
					new Double((height - srect.getHeight()) / 2 - srect.getY()).intValue());//文字的位置y座标

			// Create the encoder and write the stream to  stream
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder((ServletOutputStream) sos);
			// Encode the bufferedImage
			encoder.encode(image);
			sos.flush();
		} catch (IOException e) {
			throw e;
		} finally {
			// The stream is always closed, and a failure to close is only reported to the monitor.
			if (sos != null) {
				try {
					sos.close();
				} catch (IOException e1) {
					ETPConstance.sendMessageToMonitor("->ETP", e1);
				}
			}
		}
	}

}
