/*
 * Writes the value of one context data item, found by dataName within the given scope through
 * ContextUtil, printing an empty string instead of null.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.util.ContextUtil;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class ENullReplaceTag extends ETPBaseTag {
   private static final long serialVersionUID = 1988622974439731068L;
   private String scope;
   private String dataName;
   
   public int doStartTag() throws JspException {
      initTransCtx();
      // Returning SKIP_BODY only skips the body; the container still calls doEndTag.
      if (StringUtil.isNullorEmpty(dataName)) {
         return SKIP_BODY;
      }
      return EVAL_BODY_INCLUDE;
   }
   
   public int doEndTag() throws JspException {
      try {
         Object value = ContextUtil.getDataValueByScope(transCtx, dataName, this.scope);
         // A null value is shown as an empty string; anything else is shown through its toString.
         String showValue = "";
         if (value == null) showValue = "";
         else showValue = value.toString();
         pageContext.getOut().write(showValue);
      } catch (IOException e) {}
      return EVAL_PAGE;
   }
   
   public String getScope() {
      return scope;
   }

   public void setScope(String scope) {
      this.scope = scope;
   }
   public String getDataName() {
      return dataName;
   }
   public void setDataName(String dataName) {
      this.dataName = dataName;
   }
}
