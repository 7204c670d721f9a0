/*
 * Renders one hidden form input for each comma-separated key in fields. Each value comes from the
 * transaction context, and both name and value are HTML-escaped. doStartTag only decides whether
 * the body is included. The inputs are built and written in doEndTag, after initTransCtx has set
 * up transCtx.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.etp.base.ETPObjectNotFoundException;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class EHiddenTag extends ETPBaseTag {
   private static final long serialVersionUID = -7306259720756127413L;
   private String fields = "";
   private boolean skipNull = false;
   
   /**
    * @return the fields
    */
   public String getFields() {
      return fields;
   }
   /**
    * @param fields the fields to set
    */
   public void setFields(String fields) {
      this.fields = fields;
   }
   public boolean isSkipNull() {
      return skipNull;
   }
   public void setSkipNull(boolean skipNull) {
      this.skipNull = skipNull;
   }
   
   public int doStartTag() throws JspException {
      if (fields == null || "".equals(fields.trim())) {
         return SKIP_BODY;
      } else {
         return EVAL_BODY_INCLUDE;
      }
   }
   
   public int doEndTag() throws JspException {
      initTransCtx();
      // Keys are split on commas without trimming, so "a, b" looks up "a" and " b". A trailing
      // comma adds no empty key, because split drops trailing empty strings.
      String[] arrayStr = fields.split(",");
      StringBuffer sb = new StringBuffer("");
      for (int i = 0 ; i < arrayStr.length; i++) {
         String key = arrayStr[i];
         try {
            String value = transCtx.getValueAt(key).toString();
            sb.append("<input type=\"hidden\" name=\"" + escapeAttr(key) + "\" value=\"" + escapeAttr(value) + "\" /> \n");
         } catch (ETPObjectNotFoundException e) {
            // A missing key, or a null value whose toString throws, yields an input with an empty
            // value. When skipNull is set, that key is left out entirely.
            if (!skipNull) {
               sb.append("<input type=\"hidden\" name=\""+escapeAttr(key)+"\" value=\"\" /> \n");
            }
         } catch (NullPointerException e) {
            if (!skipNull) {
               sb.append("<input type=\"hidden\" name=\""+escapeAttr(key)+"\" value=\"\" /> \n");
            }
         }
      }
      try {
         pageContext.getOut().write(sb.toString());
      } catch (IOException e) {}
      return EVAL_PAGE;
   }

   /**
    * Replaces the five characters that are special in HTML attributes with entities, so a"b
    * becomes a&quot;b. s must not be null, since its length is read first.
    */
   private static String escapeAttr(String s) {
      StringBuffer out = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(c);
         }
      }
      return out.toString();
   }
}
