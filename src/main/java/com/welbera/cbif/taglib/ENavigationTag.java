/*
 * Writes a breadcrumb-style heading for the current page, built from the flow context found under
 * the "transFlowCtx" attribute. doStartTag reads the flow name into transFlowName, leaving it null
 * when the context or the name is missing. doEndTag writes whatever getNavigationText derives from
 * that name, looking labels up in the "message" and "transCode" property groups of ETPConfigs.
 * Menu flows get a single label; other flows get a package label and a flow label joined by ">".
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class ENavigationTag extends ETPBaseTag{

   private static final long serialVersionUID = 1L;
   private Context context;
   private String transFlowName;
   private String pckId;
   
   public int doStartTag() throws JspException {
      try {
         // Reset first because the container may reuse tag instances. Without it, a page with no
         // flow name could show the previous page's heading.
         transFlowName = null;
         context = (Context)pageContext.findAttribute("transFlowCtx");
         if (context == null) {
            return SKIP_BODY;
         }
      } catch (Exception e) {
         return SKIP_BODY;
      }
      try {
         transFlowName = context.getValueAt("transactionFlowName").toString();
      } catch (ETPObjectNotFoundException e) {
         return SKIP_BODY;
      }
      return EVAL_BODY_INCLUDE;
   }
   
   public int doEndTag() throws JspException {
      try {
         pageContext.getOut().write(getNavigationText());
      } catch (IOException e) { }
      return EVAL_PAGE;
   }

   private String getNavigationText() {
      
      if (transFlowName == null) {
         return "";
      }
      //系统功能页面导航抬头
      if ("showItemPckMenuFlow".equals(transFlowName)) {
         return ETPConfigs.getETPConfigs().getPropertyMessage("message", "msg.system.menu");
      }
      //业务功能页面导航抬头
      else if ("showItemMenuFlow".equals(transFlowName)) {
         try {
            pckId = context.getValueAt("pckId").toString();
            String packName = ETPConfigs.getETPConfigs().getPropertyMessage("transCode", pckId);
            return packName==null ? "":packName;
         } catch (ETPObjectNotFoundException e) {
            return "";
         }
      }
      
      // For flow names ending in "StateMachine", the transition just taken decides the heading.
      // All other cases fall through to the pckId>flow heading below, including state machines
      // whose transition is not back, cancel or mainMenu.
      StringBuffer sb = new StringBuffer("");
      //通用流程页面导航抬头
      try {
         //通用流程在流程结束时不显示抬头
         if (this.transFlowName.endsWith("StateMachine")) {
            String endName ;
            try {
               endName = context.getValueAt("nextTransitionName").toString();
            } catch (Exception e) {
               //无上下文不显示导航
               return "";
            }

            //通用流程返回或者取消
            if ("back".equals(endName) || "cancel".equals(endName)){
               this.pckId = context.getValueAt("pckId").toString();
               String packCode = ETPConfigs.getETPConfigs().getPropertyMessage("transCode", pckId);
               if (packCode == null){
                  return "";
               }
               String trancCode = ETPConfigs.getETPConfigs().getPropertyMessage("transCode", this.transFlowName);
               String currentState ;
               try {
                  currentState = context.getValueAt("stateName").toString();
               } catch (Exception e) {
                  currentState = "";
               }
               //只要不是结束，就显示下一级
               if (trancCode !=null && !"final".equals(currentState)) {
                  return packCode + ">" + trancCode;
               }
               return packCode;
            }
            //通用流程返回主菜单
            else if ("mainMenu".equals(endName)){
               String packCode = ETPConfigs.getETPConfigs().getPropertyMessage("message", "msg.system.menu");
               if (packCode == null){
                  return "";
               }
               return packCode;
            }
         }
         this.pckId = context.getValueAt("pckId").toString();
         sb.append(ETPConfigs.getETPConfigs().getPropertyMessage("transCode", pckId));
         sb.append(">");
         sb.append(ETPConfigs.getETPConfigs().getPropertyMessage("transCode", this.transFlowName));
         return sb.toString();
      } catch (ETPObjectNotFoundException e) {
         return "";
      }
   }
   
}
