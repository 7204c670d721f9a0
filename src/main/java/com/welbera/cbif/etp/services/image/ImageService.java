/*
 * Builds a JFreeChart from rows held in a Context. instantiatedObject reads five XML attributes,
 * each naming a context entry, and createChart later looks those names up: it fetches the row
 * collection, the chart type string and the title, then hands the rows to one builder. The pie
 * builders read each row's first value as the number and its second as the slice key. The bar,
 * line and stacked builders go through getDataset, which also reads a third value as the category.
 * instantiatedObject must run before createChart, since every lookup uses the names it stores, and
 * getExtenedAttributeStr writes the same five attributes back as XML text.
 */
package com.welbera.cbif.etp.services.image;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.base.Service;
import com.welbera.cbif.etp.base.TransactionFailException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.w3c.dom.Node;

/**
 * 根据上下文中的数据生成图表<br>
 */
public class ImageService extends Service{

    private static final long serialVersionUID = 1L;

    /* imageType：在元素迭代的服务中定义要生成成的图形类型，提供相应有定效图形为：
     * PieChart表示饼状图 
     * PieChart3D表示3D版本的饼状图 
     * BarChart表示柱状图
     * BarChart3D表示3D版本的柱状图
     * LineChart表示线状图
     * StackedBarChart表示堆栈式柱状图
     * StackedBarChart3D表示3D版本的堆栈式柱状图*/
    private String imageType;

    //iCollName：在元素迭代的服务中定义要生成成的图形数据所在节点的节点名
    private String iCollName;

    //图形的标题名称
    private String imageTitle;

    //图形的横坐标名称
    private String imageDomain;

    // 图形的纵坐标名称
    private String imageRange;

    /**
     * 执行任务的方法
     * @param ctx 当前上下文
     */

    public JFreeChart createChart(Context ctx) throws TransactionFailException{

        // chart stays null when the type string matches none of the seven names, so createChart
        // then returns null instead of throwing.
        JFreeChart chart = null;

        IndexedCollection iColl = null;

        String type = null;

        String title = null;

        try{
            // The row collection is found under the name held in iCollName; a thrown lookup error,
            // a failed cast or the explicit null check all end up rewrapped as ImageService001.
            iColl = (IndexedCollection) ctx.getElementAt(iCollName);
            if(iColl == null) {
                throw new ETPException("ImageService.createChart(...)提供的参数中存在系统无法识别的数据集合类型！");
            }
        }catch(Exception e){
            throw new TransactionFailException("ImageService001",
                                               "ImageService.createChart()",
                                               e.getMessage(),
                                               ETPConstance.getExceptionStackMsg(e));
        }
        try{
            // The chart type is the context value stored under the key held in imageType, not the
            // attribute text itself; a non-String value fails the cast and becomes
            // ImageService002.
            type = (String) ctx.getValueAt(imageType);
        }
        catch(Exception e){
            throw new TransactionFailException("ImageService002",
                                               "ImageService002.createChart()",
                                               "ctx.getValueAt(imageType)" +
                                               e.getMessage(),
                                               ETPConstance.getExceptionStackMsg(e));
        }
        try{
            // The title is likewise a context value found under the key in imageTitle; only a
            // thrown exception or failed cast is caught here, so a null title passes through to
            // the chart.
            title = (String) ctx.getValueAt(imageTitle);
        }
        catch(Exception e){

           throw new TransactionFailException("ImageService003",
                                              "ImageService.createChart()",
                                               "ctx.getValueAt(imageTitle)" +
                                               e.getMessage(),
                                               ETPConstance.getExceptionStackMsg(e));
        }
        try{
            // Matching ignores case, so "piechart" selects the pie builder; a null type throws
            // NullPointerException here, which the catch below turns into ImageService004.
            if(type.equalsIgnoreCase("PieChart")) {
                chart = createPieChart(iColl, title);
            }else if(type.equalsIgnoreCase("PieChart3D")) {
                chart = createPieChart3D(iColl, title);
            }
            else if(type.equalsIgnoreCase("BarChart")) {
                chart = createBarChart(iColl, title, ctx, false);
            }
            else if(type.equalsIgnoreCase("BarChart3D")) {
                chart = createBarChart(iColl, title, ctx, true);
            }
            else if(type.equalsIgnoreCase("LineChart")){
                // The line chart reuses the same category dataset as the bar charts, so rows keep
                // the value, series, category layout.
                chart = createBarLineChart(iColl, title, ctx);
            }
            else if(type.equalsIgnoreCase("StackedBarChart")){
                chart = createBarStackedBarChart(iColl, title, ctx, false);
            }
            else if(type.equalsIgnoreCase("StackedBarChart3D")){
                chart = createBarStackedBarChart(iColl, title, ctx, true);
            }
            return chart;
        }
        catch(Exception e){
            chart = null;
            // The failure is sent to the monitor before being rethrown; row errors inside the
            // builders, such as a value that is not numeric text, also surface here as
            // ImageService004.
            ETPConstance.sendMessageToMonitor("->SERVICE", "Exception from ImageService.createChart() [ ] exception: " + e);
            throw new TransactionFailException("ImageService004",
                                               "ImageService.createChart()",
                                               e.getMessage(),
                                               ETPConstance.getExceptionStackMsg(e));
        }
    }

    /**
     * 创建饼状图
     * @param iColl 数据集合对象
     * @param title 标题
     * @return    饼状图对象
     */
    private JFreeChart createPieChart(IndexedCollection iColl, String title) throws ETPObjectNotFoundException {
        DefaultPieDataset dataset = new DefaultPieDataset();

        for(int i = 0 ; i < iColl.size() ; i ++){

            KeyedCollection kcoll = (KeyedCollection) iColl.getElementAt(i);

            // Column 0 holds the value as text and is parsed with Double.valueOf, so "12.5"
            // becomes 12.5 while "abc" throws NumberFormatException; column 1 is the slice key.
            Number value = Double.valueOf((String)kcoll.getValueAt(0));

            String key = (String)kcoll.getValueAt(1);

            // Setting a key that already exists replaces its value, so a repeated key keeps only
            // the last row's number.
            dataset.setValue(key,value);
        }

        // The flags after the dataset turn the legend on and tooltips and URL generation off.
        return ChartFactory.createPieChart(title, dataset, true,false, false);//饼状图
    }

    /**
     * 创建饼状图3D
     * @param iColl 数据集合对象
     * @param title 标题
     * @return    饼状图3D对象
     */
    private JFreeChart createPieChart3D(IndexedCollection iColl, String title) throws ETPObjectNotFoundException {

        DefaultPieDataset dataset = new DefaultPieDataset();

        for(int i = 0 ; i < iColl.size() ; i ++){

            KeyedCollection kcoll = (KeyedCollection) iColl.getElementAt(i);

            // Uses the same row layout as the 2D pie: value text in column 0, slice key in column
            // 1.
            Number value = Double.valueOf((String)kcoll.getValueAt(0));

            String key = (String)kcoll.getValueAt(1);

            dataset.setValue(key,value);
        }

        return ChartFactory.createPieChart3D(title, dataset, true, false,false);//饼状图
    }

    /**
     * 创建柱状图（可分为2D版和3D版）
     * @param iColl 数据集合对象
     * @param title 标题
     * @param ctx 上下文
     * @param is3D 是否为3D的标志
     * @return    柱状图对象
     */
    private JFreeChart createBarChart(IndexedCollection iColl, String title, Context ctx, boolean is3D) throws ETPObjectNotFoundException {

        DefaultCategoryDataset dataset = getDataset(iColl);// 默认柱状图的数据集

        // The axis labels are context values found under the keys held in imageDomain and
        // imageRange, cast to String.
        String Domain = (String) ctx.getValueAt(imageDomain);// X轴
        String Range = (String) ctx.getValueAt(imageRange);// Y轴
        if(is3D) {
            // Both branches draw vertically with legend and tooltips on and URLs off; only the
            // factory method differs between 2D and 3D.
            return ChartFactory.createBarChart3D(title, Domain,
                                                 Range,
                                                 dataset,
                                                 PlotOrientation.VERTICAL,
                                                 true, // 是否显示图例
                                                 true,
                                                 false);// 柱状图样式
        }else {
            return ChartFactory.createBarChart(title, Domain, Range,
                                               dataset,
                                               PlotOrientation.VERTICAL,
                                               true,
                                               true,
                                               false);// 柱状图样式
        }
    }

    /**
      * 创建线状图
      * @param iColl 数据集合对象
      * @param title 标题
      * @param ctx 上下文
      * @return    线状图对象
      */
     private JFreeChart createBarLineChart(IndexedCollection iColl, String title, Context ctx) throws ETPObjectNotFoundException {

         DefaultCategoryDataset dataset = getDataset(iColl);// 默认柱状图的数据集

         String Domain = (String) ctx.getValueAt(imageDomain);// X轴
         String Range = (String) ctx.getValueAt(imageRange);// Y轴

         // Same orientation and flags as the bar chart, with each series drawn as a line across
         // the categories.
         return ChartFactory.createLineChart(title, Domain, Range,
                                               dataset,
                                               PlotOrientation.VERTICAL,
                                               true,
                                               true,
                                               false);// 线状图样式
    }

    /**
     * 创建堆栈式柱状图（可分为2D版和3D版）
     * @param iColl 数据集合对象
     * @param title 标题
     * @param ctx 上下文
     * @param is3D 是否为3D的标志
     * @return    柱状图对象
     */
    private JFreeChart createBarStackedBarChart(IndexedCollection iColl, String title, Context ctx, boolean is3D) throws ETPObjectNotFoundException {

        // Rows that share a category but have different series are stacked into one bar; the is3D
        // flag only chooses the factory method.
        DefaultCategoryDataset dataset = getDataset(iColl);

        String Domain = (String) ctx.getValueAt(imageDomain);
        String Range = (String) ctx.getValueAt(imageRange);

        if(is3D) {
            return ChartFactory.createStackedBarChart3D(title, Domain,
                                                 Range,
                                                 dataset,
                                                 PlotOrientation.VERTICAL,
                                                 true, // 是否显示图例
                                                 true,
                                                 false);// 柱状图样式
        }else {
            return ChartFactory.createStackedBarChart(title, Domain, Range,
                                               dataset,
                                               PlotOrientation.VERTICAL,
                                               true,
                                               true,
                                               false);// 柱状图样式
        }

    }
    /**
     * 获得所需要的数据的数据集合对象
     * @param iColl 数据集合对象
     * @return       数据集合
     */
    private DefaultCategoryDataset getDataset(IndexedCollection iColl) throws ETPObjectNotFoundException {

        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        for(int i = 0 ; i < iColl.size() ; i ++){

            KeyedCollection kcoll = (KeyedCollection) iColl.getElementAt(i);

            // Each row gives value in column 0, series in column 1 and category in column 2; for
            // example "30", "Sales", "North" adds 30 to series Sales at category North.
            Number value = Double.valueOf((String)kcoll.getValueAt(0));
            String series = (String)kcoll.getValueAt(1);
            String category = (String)kcoll.getValueAt(2);
            // A missing series or category becomes an empty string, so such rows group under a
            // blank key instead of passing null to the dataset.
            series = (series == null) ? "" : series;
            category = (category == null) ? "" : category;
            // Adding a second row with the same series and category overwrites the earlier value
            // rather than summing it.
            dataset.addValue(value, series, category);
        }
        return dataset;
    }

    /**
     *
     * 从XML节点中创建当前对象
     * @param    xmlnode XML节点
     * @return    当前对象
     * @exception ETPException 自定义通用异常
     */
    public ETPObject instantiatedObject(Node xmlnode) throws ETPException{
        // The base class reads its own attributes first; the five names stored below are only
        // lookup keys into the Context used later by createChart.
        super.instantiatedObject(xmlnode);
        iCollName = super.getNodeAttributeValue(xmlnode, "iCollName");
        imageDomain = super.getNodeAttributeValue(xmlnode, "imageDomain");
        imageRange = super.getNodeAttributeValue(xmlnode, "imageRange");
        imageTitle = super.getNodeAttributeValue(xmlnode, "imageTitle");
        imageType = super.getNodeAttributeValue(xmlnode, "imageType");
        return this;
    }

    /**
     * 此服务不能向其中加入子节点
     * @param    addElement 不能被添加的对象
     */
    public void addElement(ETPObject addElement) throws ETPException {
    }

    /**
     * 获得扩展属性的XML字符串
     * @return    扩展属性
     */
    public String getExtenedAttributeStr(){
        // Produces a leading space then name="value" for each of the five attributes in a fixed
        // order; a null field is appended as the text null by StringBuffer.
        StringBuffer retMsg = new StringBuffer();
        retMsg.append(" ");
        retMsg.append("iCollName");
        retMsg.append("=\"");
        retMsg.append(iCollName);
        retMsg.append("\"");
        retMsg.append(" ");
        retMsg.append("imageDomain");
        retMsg.append("=\"");
        retMsg.append(imageDomain);
        retMsg.append("\"");
        retMsg.append(" ");
        retMsg.append("imageRange");
        retMsg.append("=\"");
        retMsg.append(imageRange);
        retMsg.append("\"");
        retMsg.append(" ");
        retMsg.append("imageTitle");
        retMsg.append("=\"");
        retMsg.append(imageTitle);
        retMsg.append("\"");
        retMsg.append(" ");
        retMsg.append("imageType");
        retMsg.append("=\"");
        retMsg.append(imageType);
        retMsg.append("\"");
        return retMsg.toString();
    }

    /**
     * 获得扩展节点的XML字符串，此类为空
     * @return    扩展节点
     */
    public String getChildElementStr(){
        // There are no child elements to write, so null is returned rather than an empty string.
        return null;
    }
    /**
     * 清空子节点,释放引用
     */
    public void close()throws ETPException{

    }
}
