package com.welbera.cbif.cbi.http;

import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.base.CBIFileUploadException;
import com.welbera.cbif.cbi.fileupload.CBIFileUploadChannelEntity;
import com.welbera.cbif.etp.base.ETPException;

import java.io.File;

/**
 * 上传多通道请求<br><br>
 * 请求参数和返回参数定义/转换说明见 {@link com.welbera.cbif.cbi.fileupload.CBIFileUploadChannelEntity CBIFileUploadChannelEntity}<br>
 * 配置文件配置说明：<br>
 * <table border="2" cellspacing="0" cellpadding="0" bordercolor="#000000" width="80%">
 *		<tr><td colspan="4" align="center">CBIFChannelConfiguration</td></tr>
 *		<tr><td>参数名</td><td>含义</td><td>状态</td><td>说明</td></tr>
 *		<tr><td><b>encoding</b></td><td>这里是文件参数内容的字符编码</td><td>必要</td><td></td></tr>
 *		<tr><td><b>maxPostSize</b></td><td>最大能接受的文件大小</td><td>必要</td><td>必须是十进制整数，单位是兆字节，如：50</td></tr>
 *		<tr><td><b>filepath</b></td><td>文件存放路径</td><td>必要</td><td>上传文件保存的物理路径，非绝对路径时是相对于应用根目录的路径</td></tr>
 *		<tr><td><b>renameClass</b></td><td>文件重命名类</td><td>可选</td><td></td></tr>
 *		<tr><td><b>isAbsolutePath</b></td><td>是否是绝对路径</td><td>可选</td><td>false为相对于应用根目录的路径，true为绝对路径，默认为false</td></tr>
 * </table>
 */
public class CBIFileUploadServlet extends CBIRequestServlet {

	private static final long serialVersionUID = -1630973156347671064L;

	/**
	 * 构造函数.
	 */
	public CBIFileUploadServlet() {
		super();
	}

	/**
     * 创建相应channel的Entity.
     * 如果你想把你自己实现的Entity嵌入到框架中, 你可以重新实现本方法.
     *
     * @param request the original request object passed to service(request,response)
     * @param response the original response object passed to service(request,response)
     * @param trxType transaction type
     * @return CBIFileUploadChannelEntity. 文件上传通道的Entity.
     * @throws ETPException 业务处理异常
     * @see com.welbera.cbif.cbi.base.CBIEntity
     */
	public CBIEntity createCBIEntity(Object request, Object response, int trxType) throws ETPException {
		try{
			CBIFileUploadChannelEntity.setEncoding(getInitParameter("encoding"));
			CBIFileUploadChannelEntity.setMaxPostSize(Integer.parseInt(getInitParameter("maxPostSize"))<<10<<10);
			String path = getInitParameter("filepath");
			if(path==null){
				path = "";
			}
			if(!"true".equalsIgnoreCase(getInitParameter("isAbsolutePath"))){
				ClassLoader classLoader = this.getClass().getClassLoader();
				java.net.URL classPath= classLoader.getResource("");
				File f = new File(classPath.getPath());
				File rf = new File(f.getParent());
				if( path.startsWith(File.separator) ){
					path = rf.getParent() + path;
				}else{
					path = rf.getParent() + File.separator + path;
				}
			}
			CBIFileUploadChannelEntity.setSaveDir(path);
			CBIFileUploadChannelEntity.setRenameClass(getInitParameter("renameClass"));
		}catch(Exception e){
			throw new CBIFileUploadException("初始化参数设置有误："+e.getMessage());
		}
		try{
			return new CBIFileUploadChannelEntity(request, response, this, trxType);
		}catch(CBIFileUploadException e){
			//上传失败（如超过maxPostSize）时没有上传通道的Entity，由HTML通道的Entity应答错误
			handleException(super.createCBIEntity(request, response, trxType), e);
			throw e;
		}
	}
}
