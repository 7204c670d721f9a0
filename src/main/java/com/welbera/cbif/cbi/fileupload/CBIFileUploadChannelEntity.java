/*
 * Turns a multipart upload request into channel request data. analyse makes sure the save
 * directory exists, optionally loads a rename policy by reflection, and parses the request with
 * CBIMultipartRequest. It then adds one DataField for each uploaded file, whose value is the
 * server-side path, and one for each text parameter, and finally fills in a pageId when none was
 * sent. The size limit, directory, rename class and encoding are static, so they are shared by all
 * instances and are set through the static setters before analyse runs.
 */
package com.welbera.cbif.cbi.fileupload;

import com.welbera.cbif.cbi.base.CBIFileUploadException;
import com.welbera.cbif.cbi.base.IChannelAdaptor;
import com.welbera.cbif.cbi.base.ValidateRequestService;
import com.welbera.cbif.cbi.html.HtmlChannelEntity;
import com.welbera.cbif.etp.base.DataField;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.KeyedCollection;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * 用于请求的文件上传,并将数据放入ChannelRequestData中.
 *
 */
public class CBIFileUploadChannelEntity extends HtmlChannelEntity {
	/**
	 * In bytes; 1048576 is 1 MB.
	 */
	private static int maxPostSize = 1048576; //上传请求的最大长度

	/**
	 * Must be set before analyse; new File(null) throws a NullPointerException, which the catch
	 * below turns into an upload exception.
	 */
	private static String saveDir;//存放上传文件的目录路径
	private static String renameClass;//文件重命名的实现类，需实现FileRenamePolicy接口，如果不配置默认的文件重命名机制
	private static String encoding = "GBK"; //编码格式
							
	public CBIFileUploadChannelEntity(Object request, Object response,
			IChannelAdaptor channelAdaptor, int timeout) throws ETPException {
		super(request, response, channelAdaptor, timeout);
	}

	public	void analyse() throws ETPException{

		//判断文件目录存在是否存在
		try {
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
			CBIFileUploadException ex = new CBIFileUploadException("上传文件路径有误!");
			ex.setErrorMsg(e.getMessage());
			ETPConstance.sendMessageToMonitor("->CBI", ex);
			throw ex;
		}

	
		HttpServletRequest request = (HttpServletRequest) this
				.getChannelRequest();

		FileRenamePolicy cbiRename = null;
		//创建文件重名法则（多重上传时,建议重命名）
		try {
			// When no class is configured, cbiRename stays null and is passed on as null.
			if (!(renameClass == null || "".equals(renameClass))) {
				Class c = Class.forName(renameClass);
				// The class needs an accessible no-argument constructor and must implement
				// FileRenamePolicy. Any failure is reported but not thrown, so the upload
				// continues with a null policy.
				FileRenamePolicy f = (FileRenamePolicy) c.newInstance();
				cbiRename = f;
			}
		} catch (Exception e) {
			CBIFileUploadException ex = new CBIFileUploadException("获取重命名策略失败!");
			ex.setErrorMsg(e.getMessage());
			ETPConstance.sendMessageToMonitor("->CBI", ex);
		}

		//取得CBIMultipartRequest
		CBIMultipartRequest multi = null;
		try {
			// An IOException from parsing is reported and thrown as an upload failure.
			multi = new CBIMultipartRequest(request, saveDir, maxPostSize, encoding,
					cbiRename);
		} catch (IOException ei) {
			CBIFileUploadException ex = new CBIFileUploadException("上传文件出现错误");
			ex.setErrorMsg(ei.getMessage());
			ETPConstance.sendMessageToMonitor("->CBI", ex);
			throw ex;
		}
		//将文件及参数放入ChannelRequestData中
		KeyedCollection channelRequestData = this.getChannelRequestData();
		// Creates the collection when the entity has none yet, so the fields below always have
		// somewhere to go.
		if (channelRequestData == null) {
			channelRequestData = new KeyedCollection();
			this.setChannelRequestData(channelRequestData);
		}
		
		//将文件及文件路径放入CollRequestData
		try {
			String name;
			String fileName;
			String fSysName;
			DataField fld = null;
			//返回文件参数名及其对应的路径信息
			Enumeration fs = multi.getFileNames();
			while (fs.hasMoreElements()) {
				name = (String) fs.nextElement();
				fileName = multi.getOriginalFileName(name); //取文件名
				fSysName = multi.getFilesystemName(name); //取服务器端文件名
				fld = new DataField(); //对应服务器文件名
				fld.setName(name);
				// File fields with no original name are skipped. The stored value uses the
				// server-side name, so it reflects any renaming.
				if (fileName != null) {
					//上传文件名用服务器文件名代替
					fld.setValue(saveDir + File.separator + fSysName);
					channelRequestData.addElement(fld);
				}
			}

			//将文本域参数放入CollRequestData
			java.util.Enumeration em = multi.getParameterNames();
			while (em.hasMoreElements()) {
				String paramName = (String) em.nextElement();

				String[] parami = multi.getParameterValues(paramName);
				fld = new DataField(); //对应复选字段
				fld.setName(paramName);
				if (parami != null) {
					// One value is stored as a String and several as a String[]. A null array
					// still adds the field, with no value set.
					if (parami.length == 1) {
						fld.setValue(parami[0]);
					} else {
						fld.setValue(parami);
					}
				}
				channelRequestData.addElement(fld);
			}

		} catch (Exception e) {
			// Failures while copying fields are logged and thrown to the caller as an upload failure,
			// which CBIFileUploadServlet answers with the error page.
			CBIFileUploadException ex = new CBIFileUploadException(
					"Exception in analyse htmlchannelRequestBizData"
							+ e.getMessage());
			ETPConstance.sendMessageToMonitor("->CBI", ex);
			throw ex;
		}
		
				
		//设置当前session值中的pageId
		try{
			// A pageId already sent in the form is kept. Otherwise the request attribute "pageId"
			// is used, then the session's next page number if a sessionId field exists, and "1" as
			// a last resort. Failures here are only reported.
			if (!channelRequestData.containElement("pageId")){
				String pageId = (String)request.getAttribute("pageId");
				if (pageId == null) {
					if (channelRequestData
							.containElement("sessionId")) {
						String sessionId = (String) channelRequestData
								.getValueAt("sessionId");
						pageId = ValidateRequestService.getInstance()
								.getNextPageId(sessionId);
					} else {
						pageId = "1";
					}
				}
				channelRequestData.addElement("pageId", pageId);
			}
		} catch (Exception ex) {
			ETPConstance.sendMessageToMonitor("->CBI", new ETPException(
					"Exception in analyse to set pageId."
							+ ex.getMessage()));
		}
		
	}	
	
	public static int getMaxPostSize() {
		return maxPostSize;
	}
	
	public static void setMaxPostSize(int maxSize) {
		// Zero or negative sizes are ignored, keeping the previous limit.
		if(!"".equals(maxSize) && maxSize>0 ){
			CBIFileUploadChannelEntity.maxPostSize = maxSize;
		}
	}
	
	public static String getSaveDir() {
		return saveDir;
	}
	
	public static void setSaveDir(String saveDir) {
		CBIFileUploadChannelEntity.saveDir = saveDir;
	}
	
	public static String getEncoding() {
		return encoding;
	}
	
	public static void setEncoding(String encoding) {
		// Null or empty values are ignored, keeping the current encoding (GBK by default).
		if(encoding!=null&&!"".equals(encoding)){
			CBIFileUploadChannelEntity.encoding = encoding;
		}
	}
	
	public static String getRenameClass() {
		return renameClass;
	}
	
	public static void setRenameClass(String renameClass) {
		CBIFileUploadChannelEntity.renameClass = renameClass;
	}
}
