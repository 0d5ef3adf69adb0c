/*
 * Shows live readings as a JFreeChart time-series plot inside a Swing panel, with "+" and "-"
 * buttons that rescale the vertical axis. The constructor picks one of two setups from the chart
 * type: GASES makes three per-second line series that drop points older than two hours, and
 * STANDARD makes one per-minute scatter series on a date axis. The appendDataset overloads stamp
 * incoming values with the current time. Named per-minute series can also be registered through
 * addNewSeries and then filled by ID.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTitleAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Minute;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleAnchor;

public class XYchart extends JPanel {

    public enum CHART_TYPE
    {
        STANDARD, GASES;
    };
    
    private static final String TITLE = "Dynamic Series";
    private static final String START = "Start";
    private static final String STOP = "Stop";
    /**
     * Upper bound of the vertical axis's first range, set just before auto-ranging is switched on
     * in createChart.
     */
    private static final float MINMAX = 100;
    private static final int COUNT = 30 * 10;
    private static final int FAST = 100;
    private static final int SLOW = FAST * 5;
    
    /**
     * Holds only series created by addNewSeries, keyed by their ID. The constructor's own series
     * are not in it, so they cannot be reached by ID.
     */
    public Hashtable<String, TimeSeries> SeriesTable = new Hashtable<>();
    private TimeSeries sensorSeries0;
    private TimeSeries sensorSeries1;   
    private TimeSeries sensorSeries2;
    private TimeSeries StdSeries;
    public TimeSeriesCollection dataset;
    
    private JFreeChart chart;
    private CHART_TYPE chartType;  
    
    public XYchart(CHART_TYPE Chtype, String SeriesName) {
        try       
        { 
            // Any failure to set this look and feel is ignored, and the panel keeps the default
            // look.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");  
        }
        catch (Exception e1) {}
       
        // Must be assigned before createChart runs, because createChart branches on it.
        chartType = Chtype;
        dataset = new TimeSeriesCollection();
        if (chartType == CHART_TYPE.GASES)
        {
            sensorSeries0 = new TimeSeries("C2H4", Second.class);
            sensorSeries1 = new TimeSeries("CO2", Second.class);
            sensorSeries2 = new TimeSeries("O2", Second.class);
            // The age is counted in the series' periods, so with Second periods 7200 means 7200
            // seconds.
            sensorSeries0.setMaximumItemAge(7200); // 2 hours
            sensorSeries1.setMaximumItemAge(7200); // 2 hours
            sensorSeries2.setMaximumItemAge(7200); // 2 hours
            
            // The order of adding fixes the dataset indexes 0, 1 and 2 that createChart uses to
            // colour the series.
            dataset.addSeries(sensorSeries0);
            dataset.addSeries(sensorSeries1);
            dataset.addSeries(sensorSeries2);
        }
        else if (chartType == CHART_TYPE.STANDARD)
        {
            // This series has no maximum age, so its points pile up for as long as the panel is
            // fed.
            StdSeries = new TimeSeries(SeriesName,Minute.class);//  Can be changed to seconds
            dataset.addSeries(StdSeries);
            
        }
        chart = createChart(dataset);
        setLayout(new BorderLayout(0, 0));
        JPanel panel_1 = new JPanel();
        add(panel_1, BorderLayout.SOUTH);
        FlowLayout fl_panel_1 = new FlowLayout(FlowLayout.CENTER, 5, 5);
        panel_1.setLayout(fl_panel_1);
        JButton btnNewButton = new JButton("+");
        panel_1.add(btnNewButton);
        btnNewButton.setFont(new Font("Tahoma", Font.BOLD, 11));
        JButton btnNewButton_1 = new JButton("-");
        panel_1.add(btnNewButton_1);
        btnNewButton_1.setFont(new Font("Tahoma", Font.BOLD, 11));
        
        
        ChartPanel chartPanel = new ChartPanel(chart);
        add(chartPanel, BorderLayout.CENTER);
        chartPanel.setDomainZoomable(true);
        chartPanel.setForeground(new Color(255, 0, 0));
        chartPanel.setBackground(new Color(240, 248, 255));
        chartPanel.setMouseZoomable(true);
        chartPanel.setMouseWheelEnabled(true);
        chartPanel.setPreferredSize(new Dimension(100, 100));
        chartPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        // "-" zooms out by doubling the top of the vertical axis while keeping the bottom at 0,
        // e.g. 0–100 becomes 0–200. Setting the range also turns the axis's auto-range off.
        btnNewButton_1.addActionListener(new ActionListener() {           
            @Override
            public void actionPerformed(ActionEvent e) {
                ValueAxis range = chart.getXYPlot().getRangeAxis();
                range.setRange(0,range.getRange().getUpperBound()*2);
            }
        });
        // "+" zooms in by halving the top of the vertical axis, e.g. 0–100 becomes 0–50.
        btnNewButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ValueAxis range = chart.getXYPlot().getRangeAxis();
                range.setRange(0,range.getRange().getUpperBound()/2);
            }
        });
    }

    // Append data to the series number 0,1,2,...
    public void appendDataset(float[] data)
    {
        // GASES reads data[0] as C2H4, data[1] as CO2 and data[2] as O2, so the array needs at
        // least three items. addOrUpdate overwrites a value already stored for the same second.
        if (chartType == CHART_TYPE.GASES)
        {
                sensorSeries0.addOrUpdate(new Second(new Date()), data[0]);
                sensorSeries1.addOrUpdate(new Second(new Date()), data[1]);
                sensorSeries2.addOrUpdate(new Second(new Date()), data[2]);
        }
        else if (chartType == CHART_TYPE.STANDARD)
        {
            // Only data[0] is used. Calls that fall in the same minute replace that minute's point
            // instead of adding a new one.
            StdSeries.addOrUpdate(new Minute(new Date()), data[0]);
        }
    }
    
    // Append data to a specific series identified by its string ID //
    public void appendDataset(float[] data, String seriesID)
    {
        // Values sent to other chart types, or to IDs never registered, are dropped without
        // notice.
        if (chartType == CHART_TYPE.STANDARD)
        {
            if (SeriesTable.containsKey(seriesID))
            {
                SeriesTable.get(seriesID).addOrUpdate(new Minute(new Date()), data[0]);
            }
        }
    }
    
    // Append new series in the chart //
    public void addNewSeries(String ID)
    { 
        // A duplicate ID is ignored. A new series takes the next dataset index, so it does not get
        // the red stroke given to index 0.
        if (!SeriesTable.containsKey(ID))
        {
            TimeSeries s = new TimeSeries(ID, Minute.class);
            dataset.addSeries(s);
            SeriesTable.put(ID, s);
        }
    }
    
    
    private JFreeChart createChart(final XYDataset dataset) {

        
        final JFreeChart result;
        final XYPlot plot;
        if (chartType == CHART_TYPE.GASES)
        {
            // No title or axis labels; legend and tooltips on, URLs off.
            result = ChartFactory.createTimeSeriesChart(
                null,
                null,
                null,
                dataset,
                true,
                true,
                false
            );
            plot = result.getXYPlot();
        
            // The indexes follow the constructor's order of adding: C2H4 is red, CO2 blue, O2
            // green.
            plot.getRenderer().setSeriesStroke(0,  new BasicStroke(2.0f) );//! zero is series number
            plot.getRenderer().setSeriesPaint(0, Color.red);
            
            plot.getRenderer().setSeriesStroke(1,  new BasicStroke(2.0f) );  
            plot.getRenderer().setSeriesPaint(1, Color.blue);

            plot.getRenderer().setSeriesStroke(2,  new BasicStroke(2.0f) );  
            plot.getRenderer().setSeriesPaint(2, Color.green);
            
        }
        else
        {
            result =  ChartFactory.createScatterPlot
                  (null, null, null,
                  dataset, PlotOrientation.VERTICAL,
                  true, true, false);
            
            plot = result.getXYPlot();
            
            plot.getRenderer().setSeriesStroke(0, new BasicStroke(2.0f));
            plot.getRenderer().setSeriesPaint(0, Color.red);
            
            plot.getRenderer().setToolTipGenerator(StandardXYToolTipGenerator.getTimeSeriesInstance());
            
            // Replaces the scatter plot's numeric x axis so the minute periods show as times.
            final DateAxis domainAxis = new DateAxis();
            // Leaves blank space worth half the data span after the newest point, e.g. 30 minutes
            // after a 60-minute span.
            domainAxis.setUpperMargin(0.5);
            plot.setDomainAxis(domainAxis);
        }
        
        plot.setBackgroundPaint(Color.lightGray);
        // The legend is hidden from its usual place and redrawn inside the plot's top-left corner,
        // limited to 90% of the plot width.
        result.getLegend().setVisible(false);
        XYTitleAnnotation ta = new XYTitleAnnotation(0.0, 1.0, result.getLegend(), RectangleAnchor.TOP_LEFT);
        ta.setMaxWidth(0.9);
        plot.addAnnotation(ta);
        final ValueAxis range = plot.getRangeAxis();
        // Starts the axis at 0–100 before auto-range takes over.
        range.setRange(0, MINMAX);
        range.setAutoRange(true);
        final ValueAxis domain = plot.getDomainAxis();
        domain.setAutoRange(true);
        
        return result;
    }
}
