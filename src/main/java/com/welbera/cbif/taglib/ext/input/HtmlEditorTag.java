/*
 * Builds, when the tag closes, the Ext JS script for a rich HTML editor with extra toolbar buttons
 * for uploading and inserting images, movies, Flash and file links, plus a preview button. The
 * editor is created at once as the global EXT_<id>, a render listener then adds the five extra
 * buttons to its toolbar, and Ext.onReady renders it into the span HTML_<id>. That span is written
 * straight to the page output, while a hidden preview form and the script are handed to ExtUnit's
 * save methods. The preview button depends on that form: it copies the editor's HTML into the
 * form's hidden field and submits it to preview.jsp.
 */
package com.welbera.cbif.taglib.ext.input;

import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import javax.servlet.jsp.JspException;

public class HtmlEditorTag extends SimpleInputBaseTag {
	
	/**
	 * Emitted without quotes into the height config, so it must be a bare number such as the
	 * default "100".
	 */
	private String height = "100";
	private String font;
	
	/**
	 * Clears the inherited collection settings; nothing in this tag reads them.
	 */
	public HtmlEditorTag() {
		super();
		setIcoll(null);
		setIcollName(null);
	}
	
	@SuppressWarnings("static-access")
	public int doEndTag() throws JspException {
		// Parent end-tag handling and context loading run before any getter below is read.
		super.doEndTag();
		initContextData();
		FormatCode fc = new FormatCode();
		String temStr = null;
		
		// The editor is created at top level, outside Ext.onReady, so the global EXT_<id> exists
		// as soon as the script runs; the insert handlers below reach the editor through this
		// name.
		fc.add("var EXT_?"+" = new Ext.form.HtmlEditor({",getId());
		fc.add("          id:'?', ",this.getId());
		fc.add("          name:'?', ",this.getName());
		// Width, height, disabled and readOnly go in unquoted, so each must already be a valid
		// JavaScript literal.
		fc.add("          width:?, ",this.getWidth());
		fc.add("          height:?, ",this.getHeight());
		fc.add("          disabled:?, ",this.getDisabled());
		fc.add("          readOnly:?, ",this.getReadOnly());
		// The initial content sits inside a single-quoted JavaScript string, so it goes through
		// BeanUnit.getESCHtmlEdit before being embedded.
		fc.add("          value: '?', ",BeanUnit.getESCHtmlEdit(this.getValue()));
		//================================================================================================
		//增加定制按钮
		fc.add("          creatBtn:function(editor, id, toggle, handler, css){");
		fc.add("              return {");
		fc.add("                    id : id,");
		fc.add("                    itemId : id,");
		fc.add("                    cls : 'x-btn-icon ' + css,");//CSS
		fc.add("                    enableToggle:false,");
		fc.add("                    disabled:true,");
		fc.add("                    scope : editor,");
		fc.add("                    handler:handler||editor.relayBtnCmd,");
		fc.add("                    clickEvent : 'mousedown',");
		fc.add("                    tooltip : this.buttonTips[id] || undefined,");//提示信息
		fc.add("                    tabIndex:-1");
		fc.add("              };");
		fc.add("          },");
		//================================================================================================
		//插入图片
		fc.add("          addImageButon : function(htmlEditor){");
		fc.add("              var tb = htmlEditor.getToolbar();");
		fc.add("              htmlEditor.getToolbar().add('-',");
		fc.add("                  this.creatBtn(htmlEditor, 'addImg', false, this.insertImage, 'x-edit-image')");
		fc.add("              );");
		fc.add("          },");
		fc.add("          insertImage : function(editor){");
		// The insert runs on the upload dialog's close event; the page must provide uploadMethod,
		// uploadImageArray and jsPath as globals.
		fc.add("              uploadMethod('image').on('close',function(p) {");
		fc.add("                  var wpu = uploadImageArray;");
		// Images arrive as parallel FileName and Remark arrays; each defined slot becomes one img
		// tag with its remark as title, followed by two line breaks, so two uploaded files insert
		// two images in order.
		fc.add("                  if (wpu.FileName.length > 0) {");
		fc.add("                      for (var x = 0; x < wpu.FileName.length; x ++) {");
		fc.add("                             if (wpu.FileName[x] != undefined) {");
		fc.add("                                 var insertImageStr = '<img src=\"' + jsPath + wpu.FileName[x] + '\" title=\"'+wpu.Remark[x]+'\"></img><br><br>';");
		// Inserts through the global EXT_<id> rather than the editor argument.
		fc.add("                                 EXT_?.insertAtCursor(insertImageStr);",this.getId());
		fc.add("                             }");
		fc.add("                      }");
		fc.add("                  }");
		fc.add("              });");
		fc.add("          },");
		//================================================================================================
		//插入影片
		fc.add("          addMovieButon : function(htmlEditor){");
		fc.add("              var tb = htmlEditor.getToolbar();");
		fc.add("              htmlEditor.getToolbar().add(");
		fc.add("                  this.creatBtn(htmlEditor, 'addMovie', false, this.insertMovie, 'x-edit-movie')");
		fc.add("              );");
		fc.add("          },");
		fc.add("          insertMovie : function(editor){");
		fc.add("              uploadMethod('movie').on('close',function(p) {");
		fc.add("                  var wpu = uploadMovieArray;");
		// Unlike images, movie, Flash and file uploads read FileName as a single value and insert
		// one element per dialog close.
		fc.add("                  if ((wpu.FileName!=null)&&(wpu.FileName!=undefined)) {");
		// wpu.Width and wpu.Height size both the object tag and the inner embed, so the two forms
		// of the player match.
		fc.add("                       var insertMovieStr = '<object classid=\"CLSID:6BF52A52-394A-11d3-B153-00C04F79FAA6\" width=\"' + wpu.Width + '\" height=\"' + wpu.Height + '\"><param name=\"autostart\" value=\"true\" /><param name=\"url\" value=\"' + jsPath + wpu.FileName + '\" /><embed src=\"' + jsPath + wpu.FileName + '\" width=\"' + wpu.Width + '\" height=\"' + wpu.Height + '\" autostart=\"true\" loop=\"true\"></embed></object>'");
		fc.add("                       EXT_?.insertAtCursor(insertMovieStr);",this.getId());
		fc.add("                  }");
		fc.add("              });");
		fc.add("          },");
		//================================================================================================
		//插入FLASH
		fc.add("          addFlashButon : function(htmlEditor){");
	    fc.add("              var tb = htmlEditor.getToolbar();");
	    fc.add("              htmlEditor.getToolbar().add(");
	    fc.add("                  this.creatBtn(htmlEditor, 'addFlash', false, this.insertFlash, 'x-edit-flash')");
	    fc.add("              );");
	    fc.add("          },");
	    fc.add("          insertFlash : function(editor){");
	    fc.add("              uploadMethod('flash').on('close',function(p) {");
	    fc.add("                  var wpu = uploadFlashArray;");
		fc.add("                  if ((wpu.FileName!=null)&&(wpu.FileName!=undefined)) {");
	    fc.add("                       var insertFlashStr = '<object classid=\"CLSID:D27CDB6E-AE6D-11cf-96B8-444553540000\" codebase=\"http://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=7,0,19,0\" width=\"' + wpu.Width + '\" height=\"' + wpu.Height + '\"><param name=\"movie\" value=\"' + jsPath + wpu.FileName + '\" /><param name=\"wmode\" value=\"transparent\" /><param name=\"quality\" value=\"high\" /><embed src=\"' + jsPath + wpu.FileName + '\" wmode=\"transparent\" quality=\"high\" pluginspage=\"http://www.macromedia.com/go/getflashplayer\" type=\"application/x-shockwave-flash\" width=\"' + wpu.Width + '\" height=\"' + wpu.Height + '\"></embed></object>'");
	    fc.add("                       EXT_?.insertAtCursor(insertFlashStr);",this.getId());
	    fc.add("                  }");
	    fc.add("              });");
	    fc.add("          },");
	    //================================================================================================
		//附件
	    fc.add("          addFileButon : function(htmlEditor){");
	    fc.add("              var tb = htmlEditor.getToolbar();");
	    fc.add("              htmlEditor.getToolbar().add(");
	    fc.add("                  this.creatBtn(htmlEditor, 'addFile', false, this.insertFile, 'x-edit-file')");
	    fc.add("              );");
	    fc.add("          },");
	    fc.add("          insertFile : function(editor){");
	 	fc.add("              uploadMethod('file').on('close',function(p) {");
	 	fc.add("                  var wpu = uploadFileArray;");
	 	fc.add("                  if ((wpu.FileName!=null)&&(wpu.FileName!=undefined)) {");
  		// The link points to download.jsp with fileName and fileDesc query parameters, and its
  		// visible text and title come from FileNameDesc and Remark.
  		fc.add("                       var insertFileStr = '<img src=\"' + jsPath + '/ext3/xsh/images/file.gif\" border=\"0\">&nbsp;<a href=\"' + jsPath + '/ext3/xsh/jsp/download.jsp?fileName=' + wpu.FileName + '&fileDesc=' + wpu.FileNameDesc + '\" target=\"_blank\" title=\"' + wpu.Remark + '\">' + wpu.FileNameDesc + '</a>'");
		fc.add("                       EXT_?.insertAtCursor(insertFileStr);",this.getId());
		fc.add("                  }");
 		fc.add("              });");
    	fc.add("          },");
		//================================================================================================
	 	//预览
		fc.add("          addPreviewButon : function(htmlEditor){");
		fc.add("              var tb = htmlEditor.getToolbar();");
		fc.add("              htmlEditor.getToolbar().add('-',");
		fc.add("                  this.creatBtn(htmlEditor, 'addPreview', false, this.insertPreview, 'x-edit-preview')");
		fc.add("              );");
		fc.add("          },");
		fc.add("          insertPreview : function(editor){");
		// Preview copies the editor's current HTML into the hidden PREVIEW input of this tag's own
		// form and submits that form.
		fc.add("                $o('PREVIEWID_?').value = EXT_?.getValue()",this.getId());
		fc.add("                $o('HTML_PREVIEW_?').submit()",this.getId());
		fc.add("          },");
		//================================================================================================
		fc.add("          fontFamilies : [?] ",getFont());
		fc.add("});");
		
	 	// The extra buttons are added on render because the editor's toolbar is built during
	 	// rendering.
	 	fc.add("EXT_?.on('render',function (htmlEditor){",this.getId());
		fc.add("    htmlEditor.addImageButon(htmlEditor)");
		fc.add("    htmlEditor.addMovieButon(htmlEditor)");
		fc.add("    htmlEditor.addFlashButon(htmlEditor)");
		fc.add("    htmlEditor.addFileButon(htmlEditor)");
		fc.add("    htmlEditor.addPreviewButon(htmlEditor)");
		fc.add("});");
	 	//================================================================================================		
		fc.add("Ext.onReady(function(){");
		fc.add("Ext.QuickTips.init();");
		fc.add("    Ext.form.Field.prototype.msgTarget = 'side';");
		fc.add("    EXT_?.render(HTML_?);",this.getId());
		fc.add("});");
	 	//================================================================================================
		fc.add("$o('HTML_PREVIEW_?').action = jsPath + '/ext3/xsh/jsp/preview.jsp'",this.getId());
		//================================================================================================
		ExtUnit extUnit = new ExtUnit(this.pageContext,this.pageContext.getOut());
		// Only this span is written at the tag's position; the form and the script go through
		// ExtUnit's save methods.
		temStr = "<SPAN ID = 'HTML_" + this.getId() + "'></SPAN>";
		extUnit.writeHTML(temStr);
		FormatCode formFc = new FormatCode();
		// TARGET='_PREVIEW' names a window, so every preview submit opens or reuses that single
		// window.
		formFc.add("<FORM ID = 'HTML_PREVIEW_" + this.getId() + "' ACTION='' METHOD='POST' TARGET='_PREVIEW' STYLE=\"margin:0;padding:0;\">");
		formFc.add("  <INPUT TYPE='HIDDEN' NAME='PREVIEW' ID='PREVIEWID_" + this.getId() + "' />");
		formFc.add("</FORM>");
		extUnit.saveHtmlToRequest(formFc.toStringBuffer());
		extUnit.saveJavaScriptToRequest(fc.toStringBuffer());
		return EVAL_PAGE;
	}
	
	/**
	 * Always starts with the five default families; a custom font is appended after a comma and
	 * must itself be quoted names, e.g. "'SimSun'" gives "'Arial','Courier New','Tahoma','Times
	 * New Roman','Verdana','SimSun'", while null gives only the defaults.
	 */
	public String getFont() {
		String sDefault = "'Arial','Courier New','Tahoma','Times New Roman','Verdana'";
		String sFont;
		if (this.font != null) {
			sFont = sDefault + "," + this.font;
		}else{
			sFont = sDefault;
		}
		return sFont;
	}
	public void setFont(String font) {
		this.font = font;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
