/*
 * Moves data between a local point-of-sale database, opened through the JDBC-ODBC bridge, and an
 * accounting adapter that trades XML files through a request folder and a response folder. main
 * reads the command line, loads GarnoNix.cfg, and then either opens the configuration frame or
 * runs one command: import inventory, import customers, export unimported items, or export the
 * sales for a till and sequence. Each command writes ApRequest.xml into the request folder.
 * Imports then poll the response folder for ApItems.xml or ApCustomers.xml, unmarshal it with JAXB
 * and insert or update rows. Exports first marshal an ApSales document and then post a request
 * that names it. Every failure goes through handleException, which sets wasException so that main
 * leaves the frame open instead of exiting.
 */
package GarnoNix;

import ApCustomers.ARCustomers;
import ApCustomers.Customers;

import ValleRo.IntegratorConfiguration;

import ApInventory.Inventory;
import ApInventory.Items;

import ApRequest.ObjectFactory;
import ApRequest.Request;

import ApSales.CustomerType;
import ApSales.Invoices;
import ApSales.LineItemsType;
import ApSales.Sales;
import ApSales.TaxesType;
import ApSales.TenderingType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class GarnoNix
{
    /**
     * Taken from the first command-line argument. getMajorApVersion parses its leading digits, so
     * it must be set before exportSales or updateInventory runs.
     */
    private String accuposVersion;
    private String accuposSerialNumber;
    /**
     * The DBQ path from the second argument. Every getDatabaseConnection call builds its URL from
     * it, so main sets it before anything reads the serial number.
     */
    private String databasePath;
    /**
     * Public so that other classes can write to the same log. It comes from
     * GarnoNixLogger.getInstance with this class's version.
     */
    public GarnoNixLogger logger;
    /**
     * ApRequest.xml and the export files (ApItemsExport.xml, ApSales*.xml) are written here.
     */
    private String requestFolder;
    /**
     * The request methods poll this folder for ApItems.xml or ApCustomers.xml, after deleting any
     * old copy.
     */
    private String responseFolder;
    /**
     * When this equals "Y", updateInventory rewrites APINMS rows that already exist. Any other
     * value leaves them untouched, while new items are still inserted and group detail is still
     * rebuilt.
     */
    private String enableItemUpdates;
    /**
     * Created in main before any command runs. handleException, handleResult, watch and the import
     * and export methods all write to it, so it must exist before they are called.
     */
    private GarnoNixFrame config;
    /**
     * Filled on the first call to tenderCodeIsAccount with the aptndcd codes of type 'A' or 'Y',
     * then reused for the rest of the run. A null value means the list has not been loaded yet.
     */
    private ArrayList accountTenderCodes;
    /**
     * Set only by handleException. main checks it to decide between closing the frame and exiting,
     * or leaving the frame open with the error text shown.
     */
    private boolean wasException = false;
    private boolean isElite = false;
    /**
     * The cache behind getSerialNumber. A value is reused only when it is longer than five
     * characters, so an empty or short result is queried again on the next call.
     */
    private String serialNumber;
    
    /**
     * Both folders default to the working directory until getConfiguration reads GarnoNix.cfg.
     */
    public GarnoNix(){
        logger = GarnoNixLogger.getInstance(getVersion());
        requestFolder = System.getProperty("user.dir");
        responseFolder = System.getProperty("user.dir");
        enableItemUpdates="Y";
        accountTenderCodes = null;
    }
    
    /**
     * The same version text goes to GarnoNixLogger in the constructor and to the GarnoNixFrame
     * title in main.
     */
    public String getVersion(){
        return "2.3";
    }
    
    public void setAccuposVersion(String version){
        accuposVersion = version;
    }
    
    //true if existing request found
    boolean checkExistingRequest(){
        
        // ApRequest.xml is the only hand-off point, and the adapter removing it is what lets a new
        // request go through. Returns true, meaning the caller must not proceed, when the file is
        // still there after waiting, is already too old, or the wait is interrupted.
        config.setStatus("checking for existing requests.....");
        File requestFile = new File(requestFolder + "/ApRequest.xml");
        
        //if no request file, ok to proceed
        if (!requestFile.exists()){
            return false;
        }
        
        //a request file older than 30 minutes is reported as not processed
        long now = new Date().getTime();
        // The file's age in milliseconds. For example, a file written ten minutes ago gives
        // 600000, which is under the 1800000 limit, so the wait loop below runs instead of failing
        // at once.
        long difference = now - requestFile.lastModified();
        if (difference < 1800000){  //30 minutes
            long timeout = 300;     //wait for up to 25 minutes for file to be processed
            // The loop ends as soon as the file disappears. 300 rounds of 5 seconds give the
            // 1500-second (25-minute) ceiling.
            while (requestFile.exists() && timeout > 0){
                try{
                    Thread.currentThread().sleep(5000);  //5 seconds as milliseconds
                    timeout--;
                }catch (Exception e){
                    handleException(e);
                    return true;    //stop
                }
            }
            // The file is still there after the whole wait. Reporting through handleResult does
            // not set wasException, so main still exits afterwards.
            if (requestFile.exists()){
                JOptionPane.showMessageDialog(config, "A previous request was not processed. \n\rPlease make sure your accounting adapter or remote transfer program is running.\n\rIf it is, then check contents of " + requestFolder + "\\ApRequest.xml for details. Remove the old request file before retrying", "Existing request", JOptionPane.ERROR_MESSAGE);
                handleResult("A previous request was not processed");
                return true;
            }
            else{
                return false;   //ok to proceed
            }
           
        }
        else{
            // A request older than 30 minutes is treated as abandoned without waiting. The user
            // has to remove it before any command will run.
            JOptionPane.showMessageDialog(config, "A previous request was not processed.  \n\rPlease make sure your accounting adapter or remote transfer program is running.\n\rIf it is, then check contents of " + requestFolder + "\\ApRequest.xml for details. Remove the old request file before retrying", "Existing request", JOptionPane.ERROR_MESSAGE);  
            handleResult("A previous request was not processed");
            return true;    //stop
        }
        
    }
    
    /**
     * The arguments are the version, the database path, the command, and, for EXPORT_SALES only, a
     * till and a sequence. With no arguments, main opens the configuration frame and returns, and
     * the visible frame keeps the application running.
     */
    public static void main(String[] args){
        System.out.println("User dir " + System.getProperty("user.dir"));
        GarnoNix garnoNix = new GarnoNix();
        //if no arguments, set config mode and stop
        if(args.length ==  0){
            // Loads any saved folders before the frame opens in configuration mode. Only this mode
            // shows the item-update checkbox.
            garnoNix.getConfiguration(true);
            garnoNix.config = new GarnoNixFrame(garnoNix.getVersion());
            garnoNix.config.setLocation(200,200);
            garnoNix.config.enableItemUpdates.setVisible(true);
            garnoNix.config.setVisible(true);
            garnoNix.config.setStatus("Configuration mode");
            garnoNix.config.setConfigMode();
        }   //perform command
        else{    
            // In command mode the frame is created hidden. Each command makes it visible, and it
            // stays hidden when a responder is started for an import.
            garnoNix.config = new GarnoNixFrame(garnoNix.getVersion());
            garnoNix.config.setLocation(200,200);
            garnoNix.config.enableItemUpdates.setVisible(false);
            // With only the version given there is no database path. The missing-parameter text is
            // added to the frame and main returns without reaching System.exit.
            if (args.length < 2){
                garnoNix.handleResult("**** ERROR ****** Missing command paramter.  \nThis is usually caused by an outdated ApManage.exe or GarnoNix.bat.");

                return;
            }
            // The order matters here: setDatabase must come before isNoAccounting, because the
            // serial number is read from that database.
            garnoNix.setAccuposVersion(args[0]);
            garnoNix.setDatabase(args[1]);
            garnoNix.getConfiguration(false);
            boolean noAccounting = garnoNix.isNoAccounting();
            // When the serial's product code has bit 1 set, the process exits with status 0 and
            // writes no request.
            if (noAccounting){
               System.exit(0);
               return;
            }
            
            // A pending request blocks every command. That case is reported without setting
            // wasException, so the exit below still happens.
            if (!garnoNix.checkExistingRequest()){
                try{
                    // Commands are compared case-insensitively. Each one is tested in its own if,
                    // and at most one can match args[2].
                    if (args[2].compareToIgnoreCase("IMPORT_INVENTORY") == 0){
                        garnoNix.config.setVisible(true);
                        garnoNix.logger.log("Import inventory command");
                        garnoNix.config.setStatus("Import Inventory");
                        boolean notRunning = true;
                        try{
                            // A connection to port 20100 on this machine probes for a listener.
                            // Success closes the socket and means one is already running; an
                            // IOException means none is, so one is started here.
                            Socket testSocket = new Socket("Localhost", 20100);
                            testSocket.close();
                            notRunning = false;
                        }catch (IOException ie){
                            notRunning = true;
                            //okay if not found, go ahead and start
                        }
                        if (notRunning){
                            garnoNix.startResponder(20100);
                            garnoNix.config.setVisible(false);
                        }
                        // When a listener was already running, notRunning is false, and
                        // requestInventory only writes the request without waiting for or
                        // importing the response.
                        garnoNix.requestInventory(notRunning);
                    }
                    if (args[2].compareToIgnoreCase("IMPORT_CUSTOMERS") == 0){
                        garnoNix.config.setVisible(true);
                        garnoNix.handleResult(" import customers");
                        garnoNix.logger.log("Import customers command");
                        garnoNix.config.setStatus("Import Customers");
                        boolean notRunning = true;
                        try{
                            // The same probe as for inventory, on port 20200 for the customer
                            // import.
                            Socket testSocket = new Socket("Localhost", 20200);
                            testSocket.close();
                            notRunning = false;
                        }catch (IOException ie){
                            notRunning = true;
                            //okay if not found, go ahead and start
                        }
                        if (notRunning){
                            garnoNix.startResponder(20200);
                            garnoNix.config.setVisible(false);
                        }
                        garnoNix.requestCustomers(notRunning);
                    }
                    if (args[2].compareToIgnoreCase("EXPORT_SALES") == 0){
                        garnoNix.config.setVisible(true);
                        garnoNix.logger.log("Export sales command");
                        garnoNix.config.setStatus("Export Sales");
                        if (args.length < 5){
                            garnoNix.logger.log("required till and sequence not found, exiting");
                            garnoNix.config.addToText("required till and sequence not found, exiting");
                        }
                        // args[4] is parsed as the sequence. Non-numeric text throws
                        // NumberFormatException, and the catch below passes it to handleException.
                        long zNum = new Long(args[4]);
                        garnoNix.exportSales(args[3], zNum);
                    }
                    if (args[2].compareToIgnoreCase("EXPORT_ITEMS") == 0){
                        garnoNix.config.setVisible(true);
                        garnoNix.logger.log("Export items command");
                        garnoNix.config.setStatus("Export Items");
                        // Exports the APINMS rows not yet flagged as imported, then posts an
                        // IMPORT_ITEMS request.
                        garnoNix.exportNewItems();
                    }
                } catch (Exception e){
                    // Any exception escaping a command ends here, which sets wasException.
                    garnoNix.handleException(e);
                }
            }
                
            // After an exception the frame stays open with the stack trace and the JVM does not
            // exit. Otherwise the frame is disposed and the process exits with status 0.
            if (!garnoNix.wasException)
            {
                garnoNix.config.dispose();
                System.exit(0);
            }
        }
    }
    
    public void startResponder(int port){
        // Gives the Responder this instance and the port, then starts it. main calls this only
        // when the port probe found nothing listening.
        Responder responder = new Responder(this, port);
        responder.start();
    }
    
    /**
     * When GarnoNix.cfg exists in the working directory, it replaces the request and response
     * folders and the item-update flag. Otherwise the constructor defaults stay. A missing
     * item-update flag becomes "Y".
     */
    public void getConfiguration(boolean force){
        // The file is always looked for in the working directory, whatever folders it names.
        String userDir = System.getProperty("user.dir");
        File configurationFile = new File(userDir + "/GarnoNix.cfg");
        if (configurationFile.exists()){
                IntegratorConfiguration configuration = null;
                try{
                    // The context is built from the ValleRo package, whose IntegratorConfiguration
                    // class maps the file's root element.
                    JAXBContext jc = JAXBContext.newInstance( "ValleRo" );
                    Unmarshaller u = jc.createUnmarshaller();
                    FileInputStream in = new FileInputStream(configurationFile);
                    configuration = (IntegratorConfiguration) u.unmarshal(in);
                    in.close();
                }catch(Exception e){
                    // A read failure is only printed to the console, not sent through
                    // handleException. configuration stays null, and the check below returns.
                    e.printStackTrace();
                }
                // unreadable configuration file: keep the defaults
                if (configuration == null){
                    return;
                }
           
                // The folders from the file replace the constructor defaults as they are read.
                requestFolder = configuration.getRequestFolder();
                responseFolder = configuration.getResponseFolder();
                enableItemUpdates = configuration.getEnableItemUpdates();
                if (enableItemUpdates == null){
                    enableItemUpdates = "Y";
                }
                System.out.println("configuration - enable item updates=" + enableItemUpdates);
                logger.log("configuration: request=" + requestFolder + ", response=" + responseFolder + ", enable item update flag=" + enableItemUpdates);
        }
    }
    
    public void handleException(Exception e){
        // Setting the flag first means main will not exit even if showing the text fails later.
        wasException = true;
        StackTraceElement[] traces = e.getStackTrace();
        int len = traces.length;
        String logText = "";
        // Collects every stack frame, one per line, followed by the exception message. The same
        // block goes to the frame and to the log.
        for (int i = 0;i < len; i++){
            logText += traces[i] + "\n";
        }
        logText += e.getMessage() + "\n";
        config.addToText(logText);
        logger.log(logText);
    }
    
    void handleResult(String result){
        // The frame gets the text plus a newline, and the log gets the plain text.
        config.addToText(result + "\n");
        logger.log(result);
    }
    
    public void setDatabase(String path){
        databasePath = path;
    } 
    
    //returns true when file found or false if stopped
    public boolean watch(String fileName){
        // Polls once a second with no time limit until the file exists, so a response that never
        // comes keeps the run waiting. An interrupted sleep is reported, and the method returns
        // false so that no import follows.
        File requestFile = new File(fileName);
        boolean done = false;
        if (!done){
            while (!requestFile.exists()){
                try{
                    Thread.currentThread().sleep(1000);  //1 seconds as milliseconds
                }catch (Exception e){
                    handleException(e);
                    return false;
                }
            }
            // The frame is shown again once the response arrives, since starting a responder had
            // hidden it.
            config.setVisible(true);
            return true;
        }
        return true;
    }
    
    String getSiteName(){
        // Reads the Site column from the first CONTROL row. The result is empty when the table has
        // no rows, the value is null, or the query throws. Every request carries this value.
        String result = "";
        try{
            Connection con = getDatabaseConnection();
            Statement stmt = con.createStatement();
            String query = "SELECT * from CONTROL";
            ResultSet rs =  stmt.executeQuery(query);
            if (rs.next()){
                result = rs.getString("Site");
                if (rs.wasNull()) result = "";
            }
            rs.close();
            stmt.close();
            con.close();
        }catch(Exception e){
            handleException(e);
        }
        return result;
    }

    boolean isElite(){
        // The five characters after the first one of the serial (substring 1 to 6) are parsed as a
        // decimal product code, and bit 512 is tested. For example, "A01536" gives 1536 = 1024 +
        // 512, so the result is true. A serial of five characters or fewer gives false, and a
        // non-digit in that range throws NumberFormatException.
        boolean result = false;
        String serialNumber = getSerialNumber();
        if (serialNumber.length() > 5){
            String productText = serialNumber.substring(1, 6);
            int product = new Integer(productText);
            result = ((product & 512) > 0);
        }
        return result;
        
    }
    
    boolean isNoAccounting(){
        // Uses the same five-digit product code as isElite and tests bit 1, so any odd code gives
        // true. For example, "A00513" gives 513, which is odd, so main exits before writing a
        // request.
        boolean result = false;
        String serialNumber = getSerialNumber();
        if (serialNumber.length() > 5){
            String productText = serialNumber.substring(1, 6);
            int product = new Integer(productText);
            result = ((product & 1) > 0);
        }
        return result;
        
    }
    
    boolean isPlatinum(){
        // Uses the same product code and tests bit 32768. Five digits allow codes up to 99999, so
        // 32768 gives true and 32767 gives false. exportSales calls this to decide whether
        // UnitOfMeasure is consulted.
        boolean result = false;
        String serialNumber = getSerialNumber();
        if (serialNumber.length() > 5){
            String productText = serialNumber.substring(1, 6);
            int product = new Integer(productText);
            result = ((product & (32768)) > 0);
        }
        return result;
    }

    String getSerialNumber(){
        // Returns the cached value when it is long enough to hold a product code. Otherwise the
        // serial is read again from the first apcscent row.
        if (serialNumber != null && serialNumber.length() > 5){
            return serialNumber;
        }
        Statement stmt = null;
        ResultSet rs = null;
        String result = "";
        Connection con = null;

        try{
            con = getDatabaseConnection();
            stmt = con.createStatement();
            String query = "SELECT * from apcscent";
            rs =  stmt.executeQuery(query);
            if (rs.next()){
                result = rs.getString("SerialNo");
                if (rs.wasNull()) result = "";
            }
        }catch(Exception e){
            handleException(e);
        }finally{
            try{
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
                if (con != null) con.close();
            }catch(SQLException e){
                handleException(e);
            }            
        }
        
        // The cache is filled even with an empty result. Because the reuse check needs more than
        // five characters, an empty result is queried again next time.
        serialNumber = result;
        return result;
        
    }
    
    String getGlDepartment(){
        // Reads the Class column of the first CONTROL row. exportNewItems uses it directly, and
        // exportSales uses it when the till has no GlDepartment of its own.
        String result = "";
        try{
            Connection con = getDatabaseConnection();
            Statement stmt = con.createStatement();
            String query = "SELECT * from CONTROL";
            ResultSet rs =  stmt.executeQuery(query);
            if (rs.next()){
                result = rs.getString("Class");
                if (rs.wasNull()) result = "";
            }
            rs.close();
            stmt.close();
            con.close();
        }catch(Exception e){
            handleException(e);
        }
        return result;
    }
    
    void requestInventory(boolean notRunning){
        // Writes an EXPORT_ITEMS request and, when this run started the responder, waits for the
        // response and imports it.
        config.setStatus("requesting Inventory");
        logger.log("Requesting inventory");
        
        // create a JAXBContext capable of handling classes generated into the ApRequest package
        JAXBContext jc;
        try{
            jc = JAXBContext.newInstance( "ApRequest" );

            // create an instance of ObjectFactory that can be used to
            // create new instances of schema derived classes for marshalling and
            // unmarshalling
            ObjectFactory objFactory = new ObjectFactory();

            // Every request carries the version, the serial and the site name, so each call here
            // queries the database for them.
            Request request = objFactory.createRequest();
            request.setVersion(accuposVersion);
            request.setSerialNumber(getSerialNumber());
            request.setAction("EXPORT_ITEMS");
            request.setSite(getSiteName());

            FileWriter requestXMLFile = null;

            File inventoryData;
            try{
                inventoryData = new File(responseFolder + "/ApItems.xml");
                // The old response file is deleted before the request is written, so watch cannot
                // take a leftover file for the new answer. The delete result is ignored, so a
                // missing file is fine.
                inventoryData.delete();
                requestXMLFile = new FileWriter(requestFolder + "/ApRequest.xml");
                 // use a Marshaller to write out this xml
                Marshaller m = jc.createMarshaller();
                // turn on formatting
                m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );

                // checkExistingRequest treats the removal of this file as the sign that the
                // request was picked up.
                m.marshal(request, requestXMLFile);
                requestXMLFile.close();
            } catch(IOException e) {
                handleException(e);
            }
        }catch(JAXBException je) {
            handleException(je);
        }
        // When a listener was already running, notRunning is false, so this run neither waits nor
        // imports. Otherwise the file is read one second after it first appears.
        if (notRunning && watch(responseFolder + "/ApItems.xml")){
            pause(1000);
            importInventory(responseFolder + "/ApItems.xml");
        }
    }
 
    void requestCustomers(boolean notRunning){
        // Mirrors requestInventory with action EXPORT_CUSTOMERS and response file ApCustomers.xml.
        // Here the status goes to the console, not the frame.
        System.out.println("requesting Customers");
        logger.log("Requesting Customers");
        
        // create a JAXBContext capable of handling classes generated into the ApRequest package
        JAXBContext jc;
        try{
            jc = JAXBContext.newInstance( "ApRequest" );

            // create an instance of ObjectFactory that can be used to
            // create new instances of schema derived classes for marshalling and
            // unmarshalling
            ObjectFactory objFactory = new ObjectFactory();

            Request request = objFactory.createRequest();
            request.setVersion(accuposVersion);
            request.setSerialNumber(getSerialNumber());
            request.setAction("EXPORT_CUSTOMERS");
            request.setSite(getSiteName());

            FileWriter requestXMLFile = null;

            File customerData;
            try{
                // As with inventory, the old response file is removed first so that watch only
                // returns on a fresh file.
                customerData = new File(responseFolder + "/ApCustomers.xml");
                customerData.delete();
                requestXMLFile = new FileWriter(requestFolder + "/ApRequest.xml");
                 // use a Marshaller to write out this xml
                Marshaller m = jc.createMarshaller();
                // turn on formatting
                m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );

                m.marshal(request, requestXMLFile);
                requestXMLFile.close();
            } catch(IOException e) {
                handleException(e);
            }
        }catch(JAXBException je) {
            handleException(je);
        }
        // The import happens only in the run that started the responder, once the file exists and
        // the one-second pause has passed.
        if (notRunning && watch(responseFolder + "/ApCustomers.xml")){
            pause(1000);
            importCustomers(responseFolder + "/ApCustomers.xml");
        }
    }

    void pause(long delay){
        // An interruption is reported through handleException, which also keeps main from exiting.
        try{
            Thread.currentThread().sleep(delay);
        }catch (Exception e){
            handleException(e);
        }
    }
    
    void importCustomers(String xmlCustomersFile){
        logger.log("importing customers");
        System.out.println("importing customers");
        
        //confirm file is big enough to need import
        File customersFile = new File(xmlCustomersFile);
        // A file shorter than 110 bytes is taken to hold no customers. It produces a warning and
        // returns without touching the database.
        if (customersFile.length() < 110){
            handleResult("Customer import file is empty");
            config.warn("Customer import file is empty. No customers imported.", "WARNING");
            return;
        }
        
        ARCustomers arCustomers = null;
        
        try{
            JAXBContext jc = JAXBContext.newInstance( "ApCustomers" );
            Unmarshaller u = jc.createUnmarshaller();
            // Unmarshals with the ApCustomers context. Any parse or read failure is reported, and
            // the method returns before updateCustomers runs.
            arCustomers = (ARCustomers) u.unmarshal(new FileInputStream(xmlCustomersFile));
        
        }catch(Exception e){
            handleException(e);
            return;
        }
        
        //we have valid customers get rows and import;
        Customers customers = arCustomers.getCustomers();

        // Each element is a Customers.CustomerType. updateCustomers inserts or updates one
        // CUSTOMERS row per element.
        List customersList = customers.getCustomer();
        updateCustomers(customersList);

    }    
    
    void requestItemsImport(String exportFilename){
        // Posts an IMPORT_ITEMS request whose data path is the bare export name
        // "/ApItemsExport.xml", not joined to requestFolder. Unlike requestSalesImport, it does
        // not wait for an earlier request to be removed first.
        System.out.println("requesting Sales Import");
        logger.log("Requesting Sales Import");
        
        // create a JAXBContext capable of handling classes generated into the ApRequest package
        JAXBContext jc;
        try{
            jc = JAXBContext.newInstance( "ApRequest" );

            // create an instance of ObjectFactory that can be used to
            // create new instances of schema derived classes for marshalling and
            // unmarshalling
            ObjectFactory objFactory = new ObjectFactory();

            Request request = objFactory.createRequest();
            request.setVersion(accuposVersion);
            request.setSerialNumber(getSerialNumber());
            request.setAction("IMPORT_ITEMS");
            request.setSite(getSiteName());
            // The data path passes through unchanged from exportNewItems.
            request.setDataFilePath(exportFilename);

            FileWriter requestXMLFile = null;
            
            logger.log("Paramters set for export request");
            try{
                // Overwrites any ApRequest.xml that is still present.
                requestXMLFile = new FileWriter(requestFolder + "/ApRequest.xml");
                        
                Marshaller m = jc.createMarshaller();
                // turn on formatting
                m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );

                m.marshal(request, requestXMLFile);
                logger.log("Request marshalled");
                requestXMLFile.close();
            } catch(IOException e) {
                handleException(e);
            }
        }catch(JAXBException je) {
            handleException(je);
        }
        logger.log("Done Requesting Sales Import");
    }

    void requestSalesImport(String exportFilename){
        // Posts an IMPORT_SALES request naming the sales file that exportSales wrote under
        // requestFolder.
        System.out.println("requesting Sales Import");
        logger.log("Requesting Sales Import");
        //wait until any previous request has been picked up
        File requestFile = new File(requestFolder + "/ApRequest.xml");
        // Waits without a limit, in 5-second steps, until the adapter has removed the previous
        // request. An interruption is reported and the wait goes on.
        while (requestFile.exists()){
            try {
                Thread.currentThread().sleep(5000);
            } catch (InterruptedException ex) {
                handleException(ex);
            }
        }
        // create a JAXBContext capable of handling classes generated into the ApRequest package
        JAXBContext jc;
        try{
            jc = JAXBContext.newInstance( "ApRequest" );

            // create an instance of ObjectFactory that can be used to
            // create new instances of schema derived classes for marshalling and
            // unmarshalling
            ObjectFactory objFactory = new ObjectFactory();

            Request request = objFactory.createRequest();
            request.setVersion(accuposVersion);
            request.setSerialNumber(getSerialNumber());
            request.setAction("IMPORT_SALES");
            request.setSite(getSiteName());
            // The path is the bare name, such as "/ApSalesT142.xml", which exportSales also
            // appends to requestFolder when it writes the file.
            request.setDataFilePath(exportFilename);

            FileWriter requestXMLFile = null;
            
            logger.log("Paramters set for export request");
            try{
                requestXMLFile = new FileWriter(requestFolder + "/ApRequest.xml");
                        
                Marshaller m = jc.createMarshaller();
                // turn on formatting
                m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );

                m.marshal(request, requestXMLFile);
                logger.log("Request marshalled");
                requestXMLFile.close();
            } catch(IOException e) {
                handleException(e);
            }
        }catch(JAXBException je) {
            handleException(je);
        }
        logger.log("Done Requesting Sales Import");
    }

   boolean parseCity(String line, String[] city, String[] state, String[] zip){
       // Splits text such as "Springfield, IL 62701" at the last comma. The part before it is the
       // city, the first word after it is the state, and the rest is the zip. Results come back in
       // element 0 of the three one-slot arrays.
       line = line.trim();
       int cityEnd = line.lastIndexOf(",");
       // Text with no comma returns false and leaves the arrays unchanged.
       if (cityEnd < 0) return false;  //city not found
       String sCity = line.substring(0, cityEnd);
       String right = line.substring(cityEnd + 1);
       right = right.trim();
       // Only the first space after the comma separates state from zip. "NY 10001 USA" gives state
       // "NY" and zip "10001 USA".
       int stateEnd = right.indexOf(" ");
       String sState = "";
       String sZip = "";
       // A single word after the comma is the state alone. "Reno, NV" gives state "NV" and an
       // empty zip.
       if (stateEnd == -1 && right.length() > 0){
           sState = right;
           sZip = "";
       }
       if (stateEnd >= 0){
           sState = right.substring(0,stateEnd);
           sZip = right.substring(stateEnd + 1);
       }
       
       //empty fields become a single space
       if (sCity == null || sCity.length() == 0) sCity = " ";
       if (sState == null || sState.length() == 0) sState = " ";
       if (sZip == null || sZip.length() == 0) sZip = " ";
       // The trim undoes the single-space padding above, so an empty field reaches the caller as
       // "".
       city[0] = sCity.trim();
       state[0] = sState.trim();
       zip[0] = sZip.trim();
       
       return true;
   }

    boolean tenderCodeIsAccount(String code){
       // Matching ignores case, so a cached code "ac" matches "AC". exportSales calls this twice
       // for each tender row.
       if (code == null) return false;  //not a tender
       // The list is built once. If the query fails partway, whatever was added stays, and the
       // load is not tried again during the run.
       if (accountTenderCodes == null){     //build list if not built
           accountTenderCodes = new ArrayList();
           try{
                Connection con = getDatabaseConnection();
                Statement stmt = con.createStatement();
                String query = "SELECT * from aptndcd where type = 'A' OR type = 'Y'";
                ResultSet rs =  stmt.executeQuery(query);
                while (rs.next()){      //if this is an account code add to list
                    String tenderCode = rs.getString("code");
                    accountTenderCodes.add(tenderCode);
                }
                con.close();
            }catch(Exception e){
                handleException(e);
            }
       }
       
       int len = accountTenderCodes.size();
       for(int i = 0;i < len; i++){
            String accountCode = (String) accountTenderCodes.get(i);
            if (accountCode.compareToIgnoreCase(code) == 0){
                return true;
            }
       }
       return false;
    }

     void exportNewItems(){
        // Collects every APINMS row with imported false into one pseudo-invoice, with invoice
        // number 0, till "NoTill", sequence 0 and the current date. It marshals that invoice as
        // ApSales to requestFolder + "/ApItemsExport.xml" and then posts IMPORT_ITEMS. Lines carry
        // item data with zero quantity and zero total. When no rows match, nothing is written and
        // "No records found to export" is reported.
        String userDir = System.getProperty("user.dir");
        //create export filename
        String exportFilename = "/ApItemsExport.xml";
        logger.log("exporting items user dir " + userDir);
        System.out.println("exporting items");
        Connection con = getDatabaseConnection();
        boolean isElite = isElite();
        // The items export always reads from the main connection, whether or not Elite is set.
        Connection stationCon = con;
        logger.log("got DB connection");
        Statement headStmt = null;
        boolean empty = true;
        
        //setup number formatter that always puts point decimal even if
        //number is an integer
        DecimalFormat fourPlaces = new DecimalFormat("#####0.00##;-#####0.00##");
        
        try{
            String posTaxCode = "";
            Statement centStmt = con.createStatement();
            String centQuery = "Select * from apcscent ";
            ResultSet centRs = centStmt.executeQuery(centQuery);
            // Assumes apcscent has a row. If it does not, reading TaxCode throws, and the outer
            // catch reports it before any file is written.
            centRs.next();
            posTaxCode = centRs.getString("TaxCode");
            if (centRs.wasNull()) posTaxCode = "";
            logger.log("read central information");
            
         try{
             JAXBContext jc = JAXBContext.newInstance("ApSales");

            // create an instance of ObjectFactory that can be used to
            // create new instances of schema derived classes for marshalling and
            // unmarshalling
            ApSales.ObjectFactory objFactory = new ApSales.ObjectFactory();

            Sales sales = objFactory.createSales();
            
            
            Invoices invoices = objFactory.createInvoices();
            // The cash account is read from the same apcscent row, so centRs has to stay open
            // until this point.
            invoices.setCashAccount(centRs.getString("TenderSummaryAct"));
            invoices.setGlDepartment(getGlDepartment());
            List invoicesList = invoices.getInvoice();
            PreparedStatement itemSearchStmt = null;
            PreparedStatement customerUpdateStmt = null;
            logger.log("starting to convert sales");
           
            config.startCounter("exporting items . . . ");
            
                //all items not yet imported go into a single pseudo invoice
                Invoices.InvoiceType head = objFactory.createInvoicesInvoiceType();
                config.incrementCounter(1);
                long transactionNumber = 0;
                head.setTransactionNumber(transactionNumber);
                long invNum = 0;
                head.setInvoiceNumber(invNum);
                GregorianCalendar dateEntered = new GregorianCalendar();
                head.setDateEntered(dateEntered);
                GregorianCalendar dateInvoiced = new GregorianCalendar();
                head.setDateInvoiced(dateInvoiced);
                head.setZTill("NoTill");
                head.setZSequence(0);

                double invoiceTotal = 0;
                LineItemsType lineItems = objFactory.createLineItemsType();
                List lineItemsList = lineItems.getLineItem();
                LineItemsType.LineItemType line;
                Statement lineStmt = stationCon.createStatement();
                itemSearchStmt = con.prepareStatement("SELECT * from APINMS WHERE [imported] = ?");
                // Selects only rows whose imported flag is false. updateInventory sets the flag to
                // TRUE on rows it writes.
                itemSearchStmt.setBoolean(1, false);
                ResultSet itemsRs = itemSearchStmt.executeQuery();
                while (itemsRs.next()){
                    line = objFactory.createLineItemsTypeLineItemType();
                    String itemCode = itemsRs.getString("Item Id");
                    String itemName="";
                    String thisItemType = "";


                    empty = false;
                    itemName = itemsRs.getString("ItemName");
                    if (itemsRs.wasNull()) itemName = "";
                    String description = itemsRs.getString("Item Description");
                    if (itemsRs.wasNull()) description = "";
                    // Uses Item Description trimmed. If that is blank, Description for Sales is
                    // used instead, without trimming.
                    description = description.trim();
                    if (description.length() == 0){
                        description = itemsRs.getString("Description for Sales");
                        if (itemsRs.wasNull()) description = "";
                    }
                    line.setDescription(insertSpecial(description));

                    double price = itemsRs.getDouble("Sales Price 1");
                    line.setPrice(price);
                    line.setChoiceGroup(itemsRs.getString("ChoiceGroup"));
                    line.setSku(itemCode);
                    line.setStock(itemsRs.getBoolean("isStock"));

                    String taxTypeText = "NONTAXABLE";
                    // Tax type 0 maps to TAXABLE and any other value to NONTAXABLE. This matches
                    // updateInventory, which stores 1 only for EXEMPT.
                    int taxType = itemsRs.getInt("Item Tax Type");
                    if (taxType == 0){
                        taxTypeText = "TAXABLE";
                    }
                    line.setTaxType(taxTypeText);
                    // The G/L account is trimmed and set only when it is non-empty. A null or
                    // empty value is logged and the line has no sales account.
                    String glSalesAccount = itemsRs.getString("G/L Sales Account");
                    if (!itemsRs.wasNull()) {
                        if (glSalesAccount.length() > 0){
                            glSalesAccount = glSalesAccount.trim();    //strip leading or ending spaces
                            line.setSalesAccount(insertSpecial(glSalesAccount));
                        }else{
                             logger.log("no gl number found for item " + itemCode);
                         }
                    }else{
                        logger.log("no gl number found for item " + itemCode);
                    }
                    thisItemType = itemsRs.getString("Item Type");

                    String vatCode = itemsRs.getString("VatTaxCode");
                    line.setVatCode(vatCode);
                    line.setItem(insertSpecial(itemName));       //Item name
                    double lineTotal = 0.0;
                    line.setLineTotal(lineTotal);
                    line.setQuantity(0);
                    line.setTaxable(taxType == 0);
                    line.setListPrice(0.0);
                    line.setChangedBy("");
                    line.setOriginal(0.0);
                    
                    boolean scale = itemsRs.getBoolean("Scale");
                    boolean noDiscount = itemsRs.getBoolean("NoDiscount");
                    boolean serialized = itemsRs.getBoolean("Serialized");
                    // The Scale, NoDiscount and Serialized flags are carried as markers appended
                    // to the item type. For example, "INV" with Scale and Serialized set becomes
                    // "INV/#/S". A marker already present is not added twice; /D and /S are
                    // matched in either case, and /# only as is. stripSpecial removes these
                    // markers on import.
                    if (scale){
                        if (!thisItemType.contains("/#")){
                            thisItemType += "/#";
                        }
                    }
                    if (noDiscount){
                        if (!thisItemType.contains("/D") && !thisItemType.contains("/d")){
                            thisItemType += "/D";
                        }
                    }
                    if (serialized){
                        if (!thisItemType.contains("/S") && !thisItemType.contains("/s")){
                            thisItemType += "/S";
                        }
                    }
                    
                    // fixString turns an empty type into a single space before the
                    // special-character encoding.
                    line.setItemType(insertSpecial(fixString(thisItemType)));
                    String masterItem = itemsRs.getString("MasterItem");
                    // The master item is set only when the column is not null.
                    if (!itemsRs.wasNull()) {
                        line.setMasterItem(masterItem);
                    }
                    lineItemsList.add(line);
                }
                itemsRs.close();
                head.setLineItems(lineItems);
                itemSearchStmt.close();
                
                head.setCreditMemo(false);

                TenderingType tendering = objFactory.createTenderingType();
                tendering.setCashSale(false);
                head.setTendering(tendering);

                TaxesType taxes = objFactory.createTaxesType();
                head.setTaxes(taxes);

                // Exactly one invoice is added, holding every unimported item.
                invoicesList.add(head);
                    
            sales.setInvoices(invoices);
            logger.log("Done exporting items. Ready to marshall xml file ");
            // The file is written only when at least one item row was read.
            if (!empty){
                
                FileWriter salesXMLFile = null;
                try{
                    String salesDataPath = requestFolder + exportFilename;
                    salesXMLFile = new FileWriter(salesDataPath);
                    logger.log("Created export file path " + salesDataPath);
                    // use a Marshaller to write out this xml
                    Marshaller m = jc.createMarshaller();
                    logger.log("Marshaller created " + salesDataPath);
                    // turn on formatting
                    m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
                    logger.log("marshalling  . . . " + salesDataPath);
                    m.marshal(sales, salesXMLFile);
                    logger.log("Marshalled" + salesDataPath);

                    salesXMLFile.close();
                    logger.log("Export file closed " + salesDataPath);
                }catch (Exception e){
                    handleException(e);
                }
            }
         }catch (Exception e){
            handleException(e);
        }
            
            con.close();

        
         }catch (Exception e){
            handleException( e);
        }

            // The request is posted only when data was exported. Otherwise the result text goes to
            // the frame and the log.
            if (!empty){
                //notify adapter of new data
                requestItemsImport(exportFilename);
            }else{
                handleResult("No records found to export");
            }
    }
    
    public int getMajorApVersion(){
        // Parses the digits before the first dot: "10.2" gives 10 and "9" gives 9. A non-numeric
        // version throws NumberFormatException.
        int result = 0;
        int dot = accuposVersion.indexOf('.');
        if (dot < 0){
            result = Integer.parseInt(accuposVersion);
        }else{
            String majorText = accuposVersion.substring(0, dot);
            result = Integer.parseInt(majorText);
            
        }
        return result;
    }
    
    public List getGroupDetail(String itemCode, double quantity, Connection connection, ApSales.ObjectFactory objFactory ){
        // Expands group itemCode into one zero-priced, non-taxable line per itemGroups component,
        // scaled by quantity. A component's quantity is quantity × detail Quantity, multiplied
        // again by the UnitOfMeasure Quantity when the component has a stocking item. For example,
        // 2 groups × 3 components × 12 per case gives 72. Returns null when a component is missing
        // from APINMS. An SQL error is reported and the lines gathered so far are returned.
        ArrayList result = new ArrayList();
        PreparedStatement groupDetailStatement = null;
        ResultSet groupDetailResultSet = null;
        PreparedStatement itemSearchStatement = null;
        ResultSet itemSearchResultSet = null;
        PreparedStatement unitsSearchStatement = null;
        ResultSet unitsResultSet = null;
        try{
            groupDetailStatement = connection.prepareStatement("Select * from itemGroups where MasterItem = ?");
            itemSearchStatement = connection.prepareStatement("SELECT * from APINMS WHERE [Item ID] = ?");
             
            groupDetailStatement.setString(1, itemCode);
            groupDetailResultSet = groupDetailStatement.executeQuery();
            // The unit statement is prepared once and reused for every component.
            unitsSearchStatement = connection.prepareStatement("SELECT * from UnitOfMeasure WHERE [ItemCode] = ?");
            while (groupDetailResultSet.next()){
                String detailItem = groupDetailResultSet.getString("DetailItem");
                itemSearchStatement.setString(1, detailItem);
                itemSearchResultSet = itemSearchStatement.executeQuery();
                if (itemSearchResultSet.next()){
                    LineItemsType.LineItemType line = objFactory.createLineItemsTypeLineItemType();
                    boolean isMultiple = false;
                    boolean isApGroup = false;
                    String stockingUnitCode = "";
                    double stockingQuantity = 0.0;
                    unitsSearchStatement.setString(1, detailItem);
                    unitsResultSet = unitsSearchStatement.executeQuery();
                    if (unitsResultSet.next()){
                        
                        stockingUnitCode = unitsResultSet.getString("StockItem");
                        // A component counts as a multiple only when StockItem is non-empty and
                        // Quantity is not null. Its line then names the stocking item and scales
                        // the quantity.
                        if (!unitsResultSet.wasNull() && stockingUnitCode.length() > 0){
                            stockingQuantity = unitsResultSet.getDouble("Quantity");
                            isMultiple = true;
                            if (unitsResultSet.wasNull())isMultiple = false;
                        }
                    }
                    String itemName="";
                    String thisItemType = "";
                    boolean empty = false;
                    if (isMultiple){
                        itemName = stockingUnitCode;
                    }else{
                        itemName = itemSearchResultSet.getString("ItemName");
                        if (itemSearchResultSet.wasNull()) itemName = "";
                    }
                    isApGroup = itemSearchResultSet.getBoolean("isGroup");
                    String description = itemSearchResultSet.getString("Item Description");
                    if (itemSearchResultSet.wasNull()) description = "";
                    description = description.trim();
                    if (description.length() == 0){
                        description = itemSearchResultSet.getString("Description for Sales");
                        if (itemSearchResultSet.wasNull()) description = "";
                    }

                    String glSalesAccount = itemSearchResultSet.getString("G/L Sales Account");
                    if (!itemSearchResultSet.wasNull()) {
                        if (glSalesAccount.length() > 0){
                            glSalesAccount = glSalesAccount.trim();    //strip leading or ending spaces
                            line.setSalesAccount(insertSpecial(glSalesAccount));
                        }else{
                             logger.log("no gl number found for item " + itemCode);
                         }
                    }else{
                        logger.log("no gl number found for item " + itemCode);
                    }

                    String vatCode = itemSearchResultSet.getString("VatTaxCode");
                    // The VAT code is set only when it is non-empty, so blank codes leave the
                    // field unset.
                    if (vatCode != null && vatCode.length() > 0) line.setVatCode(vatCode);
                    line.setItem(insertSpecial(itemName));       //Item name
                    double lineQuantity = groupDetailResultSet.getDouble("Quantity");
                    if (isMultiple){    //override with base units
                        lineQuantity = lineQuantity * stockingQuantity;
                    }
                    // Rounded to four places. For example, 1 × 0.333333 is written as 0.3333.
                    line.setQuantity(roundDoubleToFourPlaces(quantity * lineQuantity));
                    line.setPrice(0.0);
                    line.setLineTotal(0.0);
                    line.setTaxable(false);
                    line.setListPrice(0.0);

                    String itemType = insertSpecial(itemSearchResultSet.getString("Item Type"));
                    line.setItemType(itemType);
                    line.setStock(itemSearchResultSet.getBoolean("isStock"));
                    // The group flag on the line follows the Item Type text "GRP". Recursion below
                    // instead follows the isGroup column, and the two can differ.
                    if (itemType != null){
                        if (itemType.compareToIgnoreCase("GRP") ==  0){
                            line.setGroup(true);
                        }else{
                            line.setGroup(false);        //not a group
                        }
                    }else{
                        line.setGroup(false);
                    }

                    result.add(line);
                    // A component that is itself a group is expanded recursively, with
                    // its own exported quantity as the multiplier for its components.
                    if (isApGroup){
                       List nestedDetail = getGroupDetail(detailItem, quantity * lineQuantity, connection, objFactory);
                       // A null from a nested level passes straight up, so a missing item at any
                       // depth stops the whole export.
                       if (nestedDetail == null) return null;
                       result.addAll(nestedDetail);
                    }
                }else{
                    handleResult("Item " + itemCode + " not found. Export cannot proceed.");
                    config.setVisible(true);
                    
                    // Waits ten seconds with the frame shown, then returns null. exportSales then
                    // returns without writing a file.
                    Thread.currentThread().sleep(10000);
                    return null;
                }
            }
        }catch(Exception e){
                handleException( e);
        }finally{
            try{
                if (groupDetailResultSet != null) groupDetailResultSet.close();
                if (itemSearchResultSet != null) itemSearchResultSet.close();
                if (unitsResultSet != null) unitsResultSet.close();
                if (groupDetailStatement != null) groupDetailStatement.close();
                if (itemSearchStatement != null) itemSearchStatement.close();
                if (unitsSearchStatement != null) unitsSearchStatement.close();
            }catch (SQLException e){
                handleException( e);
            }

        }  
        return result;
    
    }
    
    public ArrayList getElementList(String name,  String xml){
        // Scans raw text for each "<name ...>...</name>" block and returns the text between the
        // end of the opening tag and the closing tag. For example, "<a x='1'>p</a><a>q</a>" with
        // name "a" gives ["p", "q"]. The next search starts at the previous closing tag, and the
        // scan stops at the first incomplete block, so a missing name returns an empty list.
        ArrayList result = new ArrayList();
        int blockStart=0;
        int blockEnd=0;
        boolean done = false;
        while (!done){
            blockStart = xml.indexOf("<" + name, blockEnd);
            int startTagEnd = xml.indexOf(">", blockStart);
            blockEnd = xml.indexOf("</" + name + ">", blockStart);
            if (startTagEnd > blockStart && blockStart >= 0 && blockEnd > blockStart){
                int dataStart = startTagEnd + 1;
                int dataEnd = blockEnd;
                String temp = xml.substring(dataStart, dataEnd);
                result.add(temp);
            }else
            {
                done = true;
            }
        }
        return result;
    }

 
     void exportSales(String till, long sequence){
        // Builds one ApSales document for a till and Z sequence, writes it to requestFolder +
        // "/ApSales" + till + sequence + ".xml" (till "T1" with sequence 42 gives
        // "/ApSalesT142.xml"), and then posts IMPORT_SALES. Invoices come from apcshead with their
        // tenders, lines, taxes and customer. The file and the request are produced only when at
        // least one tender, item or tax row was found.
        String mainTill = till;
        long mainSequence = sequence;
        String userDir = System.getProperty("user.dir");
        //create export filename
        String exportFilename = "/ApSales" + till+sequence+ ".xml";
        logger.log("exporting sales till " + till + " num " + sequence + " user dir " + userDir);
        System.out.println("exporting sales");
        Connection con = getDatabaseConnection();
        PreparedStatement tillStatement = null;
        ResultSet tillResultSet = null;
        PreparedStatement resetsStatement = null;
        ResultSet resetsResultSet = null;
        ArrayList resets = null;
        boolean empty = true;
        
        try{
            resetsStatement = con.prepareStatement("select * from Resets where MasterSequence = ?");
            tillStatement = con.prepareStatement("Select * from aptill where till = ?") ;
            tillStatement.setString(1, till) ;
            tillResultSet = tillStatement.executeQuery() ;
            // Resets are loaded only when the till exists in aptill. An unknown till leaves resets
            // null, and only the given pair is read.
            if (tillResultSet.next()){
                resets = new ArrayList();
                tillResultSet.getInt("znum");
                resetsStatement.setInt(1, (int)sequence);
                resetsResultSet = resetsStatement.executeQuery();
                // Each Resets row whose MasterSequence equals the given sequence adds one till and
                // sequence pair to read. When any exist, they replace the given pair.
                while (resetsResultSet.next()){
                    String thisTill = resetsResultSet.getString("Till");
                    int thisSequence = resetsResultSet.getInt("Sequence");
                    Reset reset = new Reset();
                    reset.till = thisTill;
                    reset.sequence = thisSequence;
                    resets.add(reset);
                }
            }
        
            boolean elite = isElite();
            // In Elite mode each pass swaps stationCon for that station's own database, located
            // through getStation and getStationDatabaseConnection. Headers, tenders, lines and
            // taxes come from stationCon. Lookups of tender codes, items, units, tax authorities
            // and customers always use con.
            Connection stationCon = con;//Read out headers and items on stations in Elite mode
            logger.log("got DB connection");
            PreparedStatement headStmt = null;
            Statement controlStatement = null;
            ResultSet controlResultSet = null;
            String glDepartment = "";
            controlStatement = con.createStatement();
            controlResultSet = controlStatement.executeQuery("Select * from control");
            boolean sendTips = false;
            if (controlResultSet.next()) {
                // When SendTips is set, tenders with status "A" become a GRATUITY line instead of
                // a tender.
                sendTips = controlResultSet.getBoolean("SendTips");
            }
            controlResultSet.close();
            controlStatement.close();

            //gl department comes from the till, falling back to control
            tillStatement.setString(1, till);
            // The same aptill statement runs again to read the till's GlDepartment. A blank value
            // falls back to CONTROL Class further down.
            tillResultSet = tillStatement.executeQuery();
            
            if (tillResultSet.next()) {
                glDepartment = tillResultSet.getString("GlDepartment");
            }
            if (tillResultSet.wasNull()) {
                glDepartment = "";
            } else {
                glDepartment = glDepartment.trim();
            }
            String posTaxCode = "";
            Statement centStmt = con.createStatement();
            String centQuery = "Select * from apcscent ";
            ResultSet centRs = centStmt.executeQuery(centQuery);
            centRs.next();
            // The POS tax code goes on the document, on taxable customers and on the gratuity
            // line.
            posTaxCode = centRs.getString("TaxCode");
            if (centRs.wasNull()) posTaxCode = "";
            logger.log("read central information");
            try {
                JAXBContext jc = JAXBContext.newInstance("ApSales");

                // create an instance of ObjectFactory that can be used to
                // create new instances of schema derived classes for marshalling and
                // unmarshalling
                ApSales.ObjectFactory objFactory = new ApSales.ObjectFactory();

                Sales sales = objFactory.createSales();
                sales.setTaxCode(posTaxCode);


                Invoices invoices = objFactory.createInvoices();
                invoices.setCashAccount(centRs.getString("TenderSummaryAct"));
                if (glDepartment == null || glDepartment.length() == 0) {
                    glDepartment = getGlDepartment();
                }
                invoices.setGlDepartment(glDepartment);
                List invoicesList = invoices.getInvoice();
                PreparedStatement itemSearchStmt = null;
                PreparedStatement customerUpdateStmt = null;
                logger.log("starting to convert sales");

                config.startCounter("exporting sales . . . ");

                boolean done = false;
                int tillsLen = 0;
                int tillCount = 0;
                // tillCount indexes resets. The first pair is loaded here and each later one after
                // a pass. With no resets, tillsLen stays 0, so the loop runs once for the given
                // pair.
                if (resets != null && resets.size() > 0) {
                    tillsLen = resets.size();
                    Reset thisReset = (Reset) resets.get(tillCount);
                    till = thisReset.till;
                    sequence = thisReset.sequence;
                }
                while (!done) {
                    if (elite) {
                        stationCon = getStationDatabaseConnection(getStation(till, sequence));
                    }
                    //we want Invoice Number > 0, i.e., not summary records
                    headStmt = stationCon.prepareStatement("SELECT * from apcshead where invnum > 0 and ztill = ? and znum = " + sequence + " order by key");
                    headStmt.setString(1, till);
                    ResultSet headRs = headStmt.executeQuery();
                    while (headRs.next()) {
                        Invoices.InvoiceType head = objFactory.createInvoicesInvoiceType();
                        config.incrementCounter(1);
                        long transactionNumber = headRs.getLong("Key");
                        head.setTransactionNumber(transactionNumber);
                        long invNum = headRs.getLong("InvNum");
                        logger.log(" converting invoice " + invNum);
                        head.setInvoiceNumber(invNum);
                        GregorianCalendar dateEntered = new GregorianCalendar();
                        dateEntered.setTime(headRs.getDate("DateEntered"));
                        head.setDateEntered(dateEntered);
                        GregorianCalendar dateInvoiced = new GregorianCalendar();
                        dateInvoiced.setTime(headRs.getDate("DateInvoiced"));
                        head.setDateInvoiced(dateInvoiced);
                        // Every invoice is labelled with the requested till and sequence, even
                        // when it was read under a reset's pair.
                        head.setZTill(mainTill);
                        head.setZSequence(mainSequence);
                        String server = headRs.getString("ServerId");
                        int majorApVersion = getMajorApVersion();                            

                        double invoiceTotal = 0;
                        double tipTotal = 0;
                        
                        TenderingType tendering = objFactory.createTenderingType();
                        List tenderingList = tendering.getTender();
                        Statement tendStmt = stationCon.createStatement();
                        PreparedStatement tenderCodeStmt = con.prepareStatement("SELECT * from APTNDCD where code = ?");
                        String tendQuery = "SELECT * from APCSTEND where tran = " + transactionNumber + " order by key";
                        ResultSet tendRs = null;
                        try{
                        tendRs = tendStmt.executeQuery(tendQuery);
                        }catch (Exception e){
                            handleResult(tendQuery);
                            handleException (e);
                        }
                        boolean isAccount = false;
                        double tipAmount = 0.0;
                        boolean hasTender = false;
                        // Each APCSTEND row for the transaction becomes a tender. Its description
                        // comes from APTNDCD (a single space when absent), its amount is rounded
                        // to pennies, and it gets an account flag.
                        while (tendRs.next()) {
                            hasTender = true;
                            empty = false;
                            TenderingType.TenderType tender;
                            tender = objFactory.createTenderingTypeTenderType();
                            String code = tendRs.getString("code");
                            tender.setTenderCode(code);
                            tenderCodeStmt.setString(1, code);
                            ResultSet tenderCodeRs = tenderCodeStmt.executeQuery();
                            String description = " ";
                            String type = "";
                            String status = tendRs.getString("Status");
                            if (tendRs.wasNull())status = "";
                            if (tenderCodeRs.next()){
                                description = tenderCodeRs.getString("Description");
                                if (tenderCodeRs.wasNull()) description = " ";
                                type = tenderCodeRs.getString("type");
                            }else{
                                System.out.println("tender code " + code + " not found inv:" + invNum );
                            }
                            tender.setAccountsReceivable(tenderCodeIsAccount(code));
                            tender.setTenderDescription(insertSpecial(description));
                            tender.setAmount(roundDoubleToPennies(tendRs.getDouble("Amount")));
                            tender.setGlAccountNumber(insertSpecial(tendRs.getString("glnum")));
                            tender.setUser(insertSpecial(tendRs.getString("user")));
                            if (tenderCodeIsAccount(code)){
                                isAccount = true;
                            }
                            boolean add = true;
                            // With SendTips on, a status "A" row is kept out of the tender list
                            // and its amount is subtracted into tipAmount. For example, a row of
                            // -5.00 makes tipAmount 5.00, which becomes the GRATUITY line below.
                            if (sendTips && status.compareToIgnoreCase("A") == 0){
                                tipAmount -= tender.getAmount();
                                add = false;    //this was a tip tender, do not add tender
                            }
                            if (add){
                                tenderingList.add(tender);
                            }
                            tenderCodeRs.close();
                        }
                        if (!hasTender){
                            System.out.println("no tender invoice " + invNum);
                        }
                        // The invoice is a cash sale unless at least one tender code is an account
                        // code. The same flag later decides how due dates are set.
                        tendering.setCashSale(!isAccount);
                        head.setTendering(tendering);
                        tendRs.close();
                        tendStmt.close();
                        tenderCodeStmt.close();

                        LineItemsType lineItems = objFactory.createLineItemsType();
                        List lineItemsList = lineItems.getLineItem();
                        Statement lineStmt = stationCon.createStatement();
                        PreparedStatement unitsSearchStmt = con.prepareStatement("SELECT * from UnitOfMeasure WHERE [ItemCode] = ?");
                        itemSearchStmt = con.prepareStatement("SELECT * from APINMS WHERE [Item ID] = ?");
                        String lineQuery = "SELECT * from APCSITEM where HeadKey = " + transactionNumber;
                        ResultSet lineRs = lineStmt.executeQuery(lineQuery);
                        String thisItemType = "";
                        while (lineRs.next()) {
                            LineItemsType.LineItemType line = objFactory.createLineItemsTypeLineItemType();
                            String itemCode = lineRs.getString("ItemId");
                            boolean isMultiple = false;
                            boolean isApGroup = false;
                            String stockingUnitCode = "";
                            double stockingQuantity = 0.0;
                            // The unit of measure is consulted only when the major version is
                            // above 8 and isPlatinum is true. Then the stocking item replaces the
                            // item name and multiplies the quantity.
                            if (majorApVersion > 8 && isPlatinum()){
                                unitsSearchStmt.setString(1, itemCode);
                                ResultSet unitsRs = unitsSearchStmt.executeQuery();
                                if (unitsRs.next()){
                                    stockingUnitCode = unitsRs.getString("StockItem");
                                    if (!unitsRs.wasNull() && stockingUnitCode.length() > 0){
                                        stockingQuantity = unitsRs.getDouble("Quantity");
                                        isMultiple = true;
                                        if (unitsRs.wasNull())isMultiple = false;
                                    }
                                }
                            }
                            String itemName = "";
                            ResultSet invRs = null;
                            try {
                                System.out.println(itemCode);
                                itemSearchStmt.setString(1, itemCode);
                                invRs = itemSearchStmt.executeQuery();
                            } catch (Exception se) {
                                handleException(se);
                            }
                            thisItemType = "";
                            boolean serialized = false;
                            // An item missing from APINMS stops the whole export. After a
                            // ten-second wait the method returns, finally closes the main
                            // resources, and no file or request is produced.
                            if (invRs.next()) {
                                empty = false;
                                if (isMultiple){
                                    itemName = stockingUnitCode;
                                }else{
                                    itemName = invRs.getString("ItemName");
                                    if (invRs.wasNull()) {
                                        itemName = "";
                                    }
                                }
                                isApGroup = invRs.getBoolean("isGroup");
                                String description = invRs.getString("Item Description");
                                if (invRs.wasNull()) {
                                    description = "";
                                }
                                description = description.trim();
                                if (description.length() == 0) {
                                    description = invRs.getString("Description for Sales");
                                    if (invRs.wasNull()) {
                                        description = "";
                                    }
                                }
                                line.setDescription(insertSpecial(description));
                                line.setChoiceGroup(invRs.getString("ChoiceGroup"));
                                line.setSku(invRs.getString("Item Id"));
                                line.setStock(invRs.getBoolean("isStock"));

                                String taxTypeText = "NONTAXABLE";
                                int taxType = invRs.getInt("Item Tax Type");
                                if (taxType == 0) {
                                    taxTypeText = "TAXABLE";
                                }
                                line.setTaxType(taxTypeText);
                                String glSalesAccount = invRs.getString("G/L Sales Account");
                                if (!invRs.wasNull()) {
                                    if (glSalesAccount.length() > 0) {
                                        glSalesAccount = glSalesAccount.trim();    //strip leading or ending spaces
                                        line.setSalesAccount(insertSpecial(glSalesAccount));
                                    } else {
                                        logger.log("no gl number found for item " + itemCode);
                                    }
                                } else {
                                    logger.log("no gl number found for item " + itemCode);
                                }
                                thisItemType = invRs.getString("Item Type");
                                serialized = invRs.getBoolean("Serialized");
                            } else {
                                handleResult("Item " + itemCode + " not found. Export cannot proceed.");
                                config.setVisible(true);
                                Thread.currentThread().sleep(10000);
                                return;
                            }
                            line.setItem(insertSpecial(itemName));       //Item name
                            // The line total is Ext rounded to pennies, and it also feeds the
                            // invoice total.
                            double lineTotal = roundDoubleToPennies(lineRs.getDouble("Ext"));
                            line.setLineTotal(lineTotal);
                            double quantity = 0.0;
                            // For stocked units, quantity = Quantity × stocking quantity and price
                            // = total ÷ quantity. For example, 2 cases of 12 with Ext 30.00 give
                            // quantity 24 and price 1.25. Otherwise Quantity and Price are used as
                            // stored, rounded to four places.
                            if (isMultiple){
                                quantity = roundDoubleToFourPlaces(lineRs.getDouble("Quantity") * stockingQuantity);
                                line.setQuantity(quantity);     //get modified by quantity from units rs
                                line.setPrice(roundDoubleToFourPlaces(lineTotal / quantity));
                            }else{
                                quantity = roundDoubleToFourPlaces(lineRs.getDouble("Quantity"));
                                line.setQuantity(quantity);
                                line.setPrice(roundDoubleToFourPlaces(lineRs.getDouble("Price")));
                            }
                            line.setTaxable(lineRs.getBoolean("txbl"));
                            line.setListPrice(lineRs.getDouble("List"));
                            line.setChangedBy(insertSpecial(lineRs.getString("ChgPri")));
                            line.setOriginal(lineRs.getDouble("OrigPrice"));
                            line.setUser(insertSpecial(lineRs.getString("User")));
                            String thisTaxCode = insertSpecial(lineRs.getString("TaxCode"));
                            line.setTaxCode(thisTaxCode);
                            // The line's TaxCode fills both the tax code and the VAT code. vatTax
                            // and vatTax2 supply the two VAT amounts.
                            line.setVatCode(thisTaxCode);
                            line.setVat1(lineRs.getDouble("vatTax"));
                            line.setVat2(lineRs.getDouble("vatTax2"));
                            line.setSerialNumber(insertSpecial(lineRs.getString("serialNumber")));

                            // Adds the /S marker from APINMS Serialized, as exportNewItems does.
                            if (serialized){
                                if (!thisItemType.contains("/S") && !thisItemType.contains("/s")){
                                    thisItemType += "/S";
                                }
                            }
                            line.setItemType(insertSpecial(fixString(thisItemType)));
                            // The group flag comes from the sale line's IType "GRP". Expansion
                            // below depends on APINMS isGroup instead.
                            String itemType = insertSpecial(lineRs.getString("IType"));
                            if (!lineRs.wasNull()) {
                                if (itemType.compareToIgnoreCase("GRP") == 0) {
                                    line.setGroup(true);
                                } else {
                                    line.setGroup(false);        //not a group
                                }
                            } else {
                                line.setGroup(false);
                            }
                            boolean displayOnly = lineRs.getBoolean("DisplayOnly");
                            // A display-only line is dropped only when its total is within ±0.0001
                            // of zero. A display-only line that carries a value is kept.
                            if (displayOnly && !(lineTotal > -0.0001 && lineTotal < 0.0001)){
                                displayOnly = false;
                            }
                            if (!displayOnly){
                                lineItemsList.add(line);
                            }
                            //get group detail if group
                            if (isApGroup){
                                List groupDetail = getGroupDetail(itemCode, quantity, con, objFactory);
                                // A missing component stops the export, as an unknown item does.
                                if (groupDetail == null) return;
                                lineItemsList.addAll(groupDetail);
                            }
                            
                            // invoiceTotal collects line totals, the gratuity and taxes. It is
                            // used only to decide whether the invoice is a credit memo.
                            invoiceTotal += lineTotal;
                            invRs.close();
                        }
                        lineRs.close();
                        //tips taken as tenders are exported as a GRATUITY line
                        if (tipAmount > 0.0001) {
                            // Needs an APINMS item with ID "GRATUITY". When none exists, no
                            // gratuity line is added. Price, list and original all equal the tip
                            // at quantity 1, the user is the invoice's ServerId, and the tax code
                            // is the POS code.
                            LineItemsType.LineItemType line = objFactory.createLineItemsTypeLineItemType();
                            String itemCode = "GRATUITY";
                            boolean isMultiple = false;
                            boolean isApGroup = false;
                            String stockingUnitCode = "";
                            double stockingQuantity = 0.0;
                            String itemName = "";
                            ResultSet invRs = null;
                            try {
                                // Reuses itemSearchStmt from the line loop, so this block must run
                                // before that statement is closed below.
                                itemSearchStmt.setString(1, itemCode);
                                invRs = itemSearchStmt.executeQuery();
                            } catch (Exception se) {
                                handleException(se);
                            }
                            thisItemType = "";
                            if (invRs.next()) {
                                empty = false;
                                itemName = invRs.getString("ItemName");
                                if (invRs.wasNull()) {
                                    itemName = "";
                                }
                                isApGroup = invRs.getBoolean("isGroup");
                                String description = invRs.getString("Item Description");
                                if (invRs.wasNull()) {
                                    description = "";
                                }
                                description = description.trim();
                                if (description.length() == 0) {
                                    description = invRs.getString("Description for Sales");
                                    if (invRs.wasNull()) {
                                        description = "";
                                    }
                                }
                                line.setDescription(insertSpecial(description));
                                line.setChoiceGroup(invRs.getString("ChoiceGroup"));
                                line.setSku("GRATUITY");
                                line.setStock(invRs.getBoolean("isStock"));

                                String taxTypeText = "NONTAXABLE";
                                boolean taxable = false;
                                int taxType = invRs.getInt("Item Tax Type");
                                if (taxType == 0) {
                                    taxTypeText = "TAXABLE";
                                    taxable = true;
                                }
                                line.setTaxType(taxTypeText);
                                String glSalesAccount = invRs.getString("G/L Sales Account");
                                if (!invRs.wasNull()) {
                                    if (glSalesAccount.length() > 0) {
                                        glSalesAccount = glSalesAccount.trim();    //strip leading or ending spaces
                                        line.setSalesAccount(insertSpecial(glSalesAccount));
                                    } else {
                                        logger.log("no gl number found for item " + itemCode);
                                    }
                                } else {
                                    logger.log("no gl number found for item " + itemCode);
                                }
                                thisItemType = invRs.getString("Item Type");
                                line.setVatCode(invRs.getString("VatTaxCode"));
                                line.setItem(insertSpecial(itemName));       //Item name
                                double lineTotal = roundDoubleToPennies(tipAmount);
                                line.setLineTotal(lineTotal);
                                double quantity = 1.0;
                                line.setQuantity(quantity);
                                line.setPrice(roundDoubleToFourPlaces(lineTotal / quantity));

                                line.setTaxable(taxable);
                                line.setListPrice(roundDoubleToFourPlaces(lineTotal / quantity));
                                line.setChangedBy("");
                                line.setOriginal(roundDoubleToFourPlaces(lineTotal / quantity));
                                line.setUser(insertSpecial(server));
                                line.setTaxCode(insertSpecial(posTaxCode));
                                line.setVat1(0.0);
                                line.setVat2(0.0);
                                line.setSerialNumber("");
                                line.setItemType(thisItemType);
                                line.setGroup(false);        //not a group
                                lineItemsList.add(line);
                                invoiceTotal += lineTotal;
                                invRs.close();
                            }
                        }
                        head.setLineItems(lineItems);
                        lineStmt.close();
                        // The item and unit statements are prepared again for each invoice and
                        // closed here.
                        itemSearchStmt.close();
                        unitsSearchStmt.close();
                        

                        TaxesType taxes = objFactory.createTaxesType();
                        List taxesList = taxes.getTax();
                        Statement taxStmt = stationCon.createStatement();
                        PreparedStatement authStmt = con.prepareStatement("SELECT * from APTXAUTH where ID = ?");
                        String taxQuery = "SELECT * from APTAX where key = " + transactionNumber;
                        ResultSet taxRs = taxStmt.executeQuery(taxQuery);
                        // Each APTAX row is rounded to pennies and added to invoiceTotal. It goes
                        // into the tax list only when APTXAUTH has a row for its authority, which
                        // supplies the GL account. Otherwise it is only logged.
                        while (taxRs.next()) {
                            empty = false;
                            TaxesType.TaxType tax;
                            tax = objFactory.createTaxesTypeTaxType();
                            String auth = taxRs.getString("TaxAuth");
                            tax.setTaxingAuthorityCode(insertSpecial(auth));
                            double taxAmount = roundDoubleToPennies(taxRs.getDouble("Tax"));
                            tax.setTax(taxAmount);
                            invoiceTotal += taxAmount;
                            authStmt.setString(1, auth);
                            ResultSet authRs = authStmt.executeQuery();
                            if (authRs.next()) {
                                if (!authRs.wasNull()) {
                                    tax.setGlAccountNumber(insertSpecial(authRs.getString("GlAct")));
                                    taxesList.add(tax);
                                } else {
                                    logger.log("no gl number found for taxes " + auth);
                                }
                            } else {
                                logger.log("no gl number found for taxes " + auth);
                            }
                            authRs.close();
                        }
                        head.setTaxes(taxes);

                        taxRs.close();
                        taxStmt.close();
                        authStmt.close();
                        
                        String customerCode = headRs.getString("CustomerCode");
                        if (headRs.wasNull()) customerCode = "";
                        // A customer is attached only when the header has a non-empty CustomerCode
                        // that exists in CUSTOMERS.
                        if (customerCode.length() > 0) {
                            CustomerType customer = objFactory.createCustomerType();
                            PreparedStatement customerStmt = con.prepareStatement("SELECT * from CUSTOMERS WHERE [CustomerCode] = ?");
                            customerStmt.setString(1, customerCode);
                            ResultSet customerRs = customerStmt.executeQuery();
                            if (customerRs.next()) {
                                String terms = "";
                                // For a sale on account, the due date is the invoice date plus
                                // DaysUntilDue from Terms, or plus 30 when the customer's terms
                                // are not in Terms. The discount date is the invoice date, since
                                // discount days is fixed at 0. For example, an invoice on the 10th
                                // with 15 days is due on the 25th.
                                if (isAccount){
                                    //transaction is on account, so adjust due and discount dates
                                    terms = customerRs.getString("Terms");
                                    PreparedStatement termsStmt = con.prepareStatement("SELECT * from Terms WHERE terms = ?");
                                    termsStmt.setString(1, terms);
                                    ResultSet termsRs = termsStmt.executeQuery();
                                    if (termsRs.next()){
                                        long days = termsRs.getLong("DaysUntilDue");
                                        long discountDays = 0;
                                        GregorianCalendar invoiceDue = new GregorianCalendar();
                                        invoiceDue.setTime(dateInvoiced.getTime());
                                        invoiceDue.add(invoiceDue.DAY_OF_YEAR, new Long(days).intValue());
                                        head.setDateDue(invoiceDue);
                                        GregorianCalendar discountDue = new GregorianCalendar();
                                        discountDue.setTime(dateInvoiced.getTime());
                                        discountDue.add(discountDue.DAY_OF_YEAR, new Long(discountDays).intValue());
                                        head.setDiscountDue(discountDue);
                                    }else{
                                        long days = 30;
                                        long discountDays = 0;
                                        GregorianCalendar invoiceDue = new GregorianCalendar();
                                        invoiceDue.setTime(dateInvoiced.getTime());
                                        invoiceDue.add(invoiceDue.DAY_OF_YEAR, new Long(days).intValue());
                                        head.setDateDue(invoiceDue);
                                        GregorianCalendar discountDue = new GregorianCalendar();
                                        discountDue.setTime(dateInvoiced.getTime());
                                        discountDue.add(discountDue.DAY_OF_YEAR, new Long(discountDays).intValue());
                                        head.setDiscountDue(discountDue);
                                    }
                                    termsRs.close();
                                    termsStmt.close();
                                }else{
                                    //this sale was not to an account, so just use the invoice date
                                    GregorianCalendar invoiceDue = new GregorianCalendar();
                                    invoiceDue.setTime(dateInvoiced.getTime());
                                    head.setDateDue(invoiceDue);
                                    head.setDiscountDue(invoiceDue);

                                }
                                customer.setCustomerId(insertSpecial(customerCode));
                                customer.setCustomerTerms(insertSpecial(terms));
                                //mark as edited if not new or changed
                                boolean isNew = !customerRs.getBoolean("notNew");
                                boolean isChanged = !customerRs.getBoolean("uploaded");
                                customer.setAddedByPOS(isNew);
                                customer.setChangedByPOS(isChanged);
                                customer.setCustomerCompanyName(insertSpecial(fixStringNoPad(customerRs.getString("CompanyName"))));
                                String cfirst = customerRs.getString("First");
                                String cmiddle = customerRs.getString("Middle");
                                String clast = customerRs.getString("Last");
                                // The name is built as "First Middle Last". Middle is included
                                // only when it compares above a single space, which excludes ""
                                // and " ".
                                String fullName = cfirst + " ";
                                if (cmiddle != null && cmiddle.compareToIgnoreCase(" ") > 0) fullName = fullName + cmiddle + " ";
                                fullName = fullName + clast;

                                customer.setCustomerName(fixStringNoPad(fullName));
                                customer.setCustomerContact(insertSpecial(fixStringNoPad(customerRs.getString("Contact"))));
                                customer.setCustomerFirstName(insertSpecial(fixStringNoPad(cfirst)));
                                customer.setCustomerMiddleName(insertSpecial(fixStringNoPad(cmiddle)));
                                customer.setCustomerLastName(insertSpecial(fixStringNoPad(clast)));
                                customer.setCustomerAddress1(insertSpecial(fixStringNoPad(customerRs.getString("BillTo1"))));
                                customer.setCustomerAddress2(insertSpecial(fixStringNoPad(customerRs.getString("BillTo2"))));
                                customer.setCustomerCity(insertSpecial(fixStringNoPad(customerRs.getString("City"))));
                                customer.setCustomerState(insertSpecial(fixStringNoPad(customerRs.getString("State"))));
                                customer.setCustomerZip(insertSpecial(fixStringNoPad(customerRs.getString("PostCode"))));
                                customer.setCustomerCountry(insertSpecial(fixStringNoPad(customerRs.getString("Country"))));
                                customer.setCustomerType(insertSpecial(fixStringNoPad(customerRs.getString("Type"))));
                                customer.setCustomerPhone(insertSpecial(fixStringNoPad(customerRs.getString("Phone"))));
                                customer.setCustomerFax(insertSpecial(fixStringNoPad(customerRs.getString("Fax"))));
                                customer.setCustomerEmail(insertSpecial(fixStringNoPad(customerRs.getString("Email"))));
                                customer.setCustomerPriceLevel(customerRs.getLong("PriceLevel"));
                                customer.setCustomerCreditLimit(customerRs.getDouble("CreditLimit"));
                                terms = fixStringNoPad(terms);
                                terms = insertSpecial(terms);
                                customer.setCustomerTerms(terms);
                                boolean taxable = customerRs.getBoolean("Taxable");
                                String taxCode = "Exempt";
                                // Taxable customers get the POS tax code, and all others get
                                // "Exempt".
                                if (taxable) taxCode = posTaxCode;
                                customer.setCustomerTaxCode(taxCode);

                                //mark customer as exported
                                customerUpdateStmt = con.prepareStatement("UPDATE customers set notNew = true, uploaded = true  where customerCode = ?");
                                customerUpdateStmt.setString(1,customerCode);
                                try{
                                    customerUpdateStmt.executeUpdate();
                                }catch (Exception e){
                                    handleException(e);
                                }

                                customerUpdateStmt.close();
                                head.setCustomer(customer);
                            } else {
                                //customer is not valid
                                if (isAccount){
                                    // An account sale with no matching customer row is only
                                    // logged, and the invoice goes out with no customer.
                                    logger.log("Invoice number " + invNum + " is a sale to account without a valid customer.");
                                }
                            }
                            customerRs.close();
                            customerStmt.close();
                        }
                        // Any total below -0.0001, such as a return of -12.50, makes the invoice a
                        // credit memo.
                        if (invoiceTotal < -0.0001) {
                            //we have a credit memo here
                            head.setCreditMemo(true);
                        } else {
                            head.setCreditMemo(false);
                        }
                        // add to (multi-)list
                        invoicesList.add(head);
                        
                    }
                    headRs.close();
                    headStmt.close();
                    // In Elite mode each pass opened its own station connection, so it is closed
                    // here. Otherwise stationCon is con, which stays open for the next pass.
                    if (elite) stationCon.close();
                    // Moves on to the next reset pair, or ends the loop once every pair has been
                    // read.
                    if (++tillCount < tillsLen) {
                        Reset thisReset = (Reset) resets.get(tillCount);
                        till = thisReset.till;
                        sequence = thisReset.sequence;
                    }
                    else{
                        done = true;
                    }
                }
            sales.setInvoices(invoices);
            logger.log("Done exporting invoices. Ready to marshall xml file ");
            // The file is written only when some tender, item or tax row was found.
            if (!empty){
                
                FileWriter salesXMLFile = null;
                try{
                    String salesDataPath = requestFolder + exportFilename;
                    salesXMLFile = new FileWriter(salesDataPath);
                    logger.log("Created export file path " + salesDataPath);
                    // use a Marshaller to write out this xml
                    Marshaller m = jc.createMarshaller();
                    logger.log("Marshaller created " + salesDataPath);
                    // turn on formatting
                    m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
                    logger.log("marshalling  . . . " + salesDataPath);
                    m.marshal(sales, salesXMLFile);
                    logger.log("Marshalled" + salesDataPath);

                    salesXMLFile.close();
                    logger.log("Export file closed " + salesDataPath);
                }catch (Exception e){
                    handleException(e);
                }
            }
         }catch (Exception e){
            handleException(e);
        }
            
        }catch (Exception e){
            handleException(e);
        }finally{
            // Closes the till and reset statements and the main connection, including after the
            // early returns taken for missing items.
            try{
                if (resetsResultSet != null) resetsResultSet.close();
                if (resetsStatement != null) resetsStatement.close();
                if (tillResultSet != null) tillResultSet.close();
                if (tillStatement != null) tillStatement.close();
                if (con != null)con.close();
                
            }catch(SQLException e){
                handleException(e);
            }
        }
        // The request is posted only after the file was written. requestSalesImport waits for any
        // earlier request to be removed before writing.
        if (!empty){
            //notify adapter of new data
            requestSalesImport(exportFilename);
            
        }else{
            handleResult("No records found to export");
        }
    }       
     
     void importInventory(String xmlInventoryFile){
         // Unmarshals ApItems.xml with the ApInventory context and passes the item list to
         // updateInventory.
         Inventory inventory = null;
         logger.log("importing inventory");
        System.out.println("importing inventory");
        
        //confirm file is big enough to need import
        File inventoryFile = new File(xmlInventoryFile);
        // Uses the same 110-byte threshold as the customer import, below which the file counts as
        // empty.
        if (inventoryFile.length() < 110){
            handleResult("Inventory import file is empty");
            config.warn("Inventory import file is empty. No items imported.", "WARNING");
            return;
        }
        
        
        try{
            JAXBContext jc = JAXBContext.newInstance( "ApInventory" );
            Unmarshaller u = jc.createUnmarshaller();
            inventory = (Inventory) u.unmarshal(new FileInputStream(xmlInventoryFile));
            //we have valid inventory get rows and import;
            Items items = inventory.getItems();
            
            List itemList = items.getItem();
            updateInventory(itemList);
        }catch(Exception e){
            // Parse errors and any exception from updateInventory that escapes its own handlers
            // are reported here.
            handleException(e);
        }
     }
     //return a single space if string is null or empty
     String fixString(String source){
         if (source == null) return " ";
         if (source.length() == 0) return " ";
         return source;
     }
     
    /**
     * This reverses insertSpecial for imported text. The named entities are replaced first, and
     * &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<". Numeric references are
     * then turned into characters, so "A&#233;B" becomes "AéB". The text between "&#" and ";" must
     * be decimal digits, or Integer parsing throws.
     */
    public String translateSpecial(String source){
        if (source == null) return "";
        String result = source;
        result = result.replaceAll("&lt;", "<");
        result = result.replaceAll("&gt;", ">");
        result = result.replaceAll("&apos;", "'");
        result = result.replaceAll("&quot;", "\"");
        result = result.replaceAll("&amp;", "&");
        int pos = 0;
        while (pos > -1){
                pos =  result.indexOf("&#", pos);
                // After a reference is decoded, pos stays where it is. Every copy of that
                // reference has been replaced, so the next search finds the following one. For
                // example, "&#65;&#66;" becomes "A&#66;" and then "AB". A "&#" with no later ";"
                // moves pos past itself.
                if (pos > -1 && result.length() > 4){
                   int end = result.indexOf(';', pos);
                   if (end > -1 && end < result.length()){
                        String code = result.substring(pos + 2, end);
                        // The decimal value is narrowed to a char, so only values up to 65535 map
                        // directly.
                        int charInt = new Integer(code);
                        char newChar = (char)charInt;
                        String alt = "&#" + code + ";";
                        String replacement = "" + newChar;
                        result = result.replaceAll(alt, replacement);
                   }else{
                       pos++;
                   }
                }
        }
        return result;
     }
     
    /**
     * Only the first numeric code found is decoded, along with any repeats of that same code. In
     * "&#233;&#252;", only 233 is replaced.
     */
    public String translateSpecialOld(String source){
         if (source == null) return "";
         String result = source;
         result = result.replaceAll("&lt;", "<");
         result = result.replaceAll("&gt;", ">");
         result = result.replaceAll("&apos;", "'");
         result = result.replaceAll("&quot;", "\"");
         result = result.replaceAll("&amp;", "&");
         int pos = 0;
         pos = result.indexOf("&#");
         if (pos > -1 && result.length() > 4){
            int end = result.indexOf(';', pos);
            if (end > -1 && end < result.length()){
                String code = result.substring(pos + 2, end);
                int charInt = new Integer(code);
                char newChar = (char)charInt;
                String alt = "&#" + code + ";";
                String replacement = "" + newChar;
                result = result.replaceAll(alt, replacement);
            }
         }
         return result;
     }
     
    /**
     * Every character with a code above 150 becomes a decimal reference, so 'é' (233) becomes
     * "&#233;". Characters up to 150, including & and <, pass through unchanged. When the string
     * is marshalled, JAXB escapes the ampersand, so the file carries the reference as literal text
     * for the receiving side to decode.
     */
    public String insertSpecial(String source){
        // The result is rebuilt one character at a time. null becomes "", so callers never get
        // null back.
        if (source == null) return "";
        String result = source;
        int len = result.length();
        String result2 = "";
        for (int i = 0; i < len; i++){
            char thisChar = result.charAt(i);
            int val = thisChar;
            if (val > 150){
                result2 += "&#";
                String valText = new Integer(val).toString();
                result2 += valText;
                result2 += ';';
            }else{
                result2 += thisChar;
            }
        }      
        return result2;
    }
    
    String fixStringNoPad(String source){
         // Unlike fixString, null or empty becomes "" instead of a single space. exportSales uses
         // it for customer fields and updateInventory for location and choice group.
         if (source == null) return "";
         if (source.length() == 0) return "";
         return source;
     }
    
    BigDecimal fixNull(BigDecimal source){
        // Missing numeric values from the XML become zero, so the following doubleValue or
        // intValue calls never see null.
        if (source == null) return new BigDecimal(0.0);
        return source;
    }
    Integer fixNull(Integer source){
        if (source == null) return new Integer(0);
        return source;
    }
    Double fixNull(Double source){
        if (source == null) return new Double(0);
        return source;
    }
    double roundDoubleToPennies(double source){
        // Multiplies by 100, rounds to the nearest long, and divides back. For example, 2.675 ×
        // 100 is 267.4999... in binary, so the result is 2.67.
        long number = Math.round(source * 100);
        double result = (new Double(number)) / 100 ;
        return result;
    }
     double roundDoubleToTenthsOfPennies(double source){
        // Rounds to three places the same way. For example, 0.12349 gives 123.49, which rounds to
        // 123 and gives 0.123.
        long number = Math.round(source * 1000);
        double result = (new Double(number)) / 1000 ;
        return result;
    }
     /**
      * Rounds to four decimal places. For example, 0.333333 becomes 3333.33, rounds to 3333 and
      * gives 0.3333.
      */
     double roundDoubleToFourPlaces(double source){
        long number = Math.round(source * 10000);
        double result = (new Double(number)) / 10000 ;
        return result;
    }

    
    void updateCustomers(List customersList){
        // For each imported customer: upserts any discount item into CustomerDiscounts, builds
        // terms text when none was sent and adds it to TERMS if new, then updates or inserts the
        // CUSTOMERS row by code. Both paths set notNew and Uploaded to true, so exportSales does
        // not report these customers back as new or changed. Statements are prepared once and
        // reused for every customer.
        DecimalFormat format = new DecimalFormat("#0.##");
        logger.log("Updating customers");
        System.out.println(" updating customers ");
        config.setStatus("updating customers . . .");
        Connection con = getDatabaseConnection();
        PreparedStatement insertStmt = null;
        PreparedStatement updateStmt = null;
        PreparedStatement searchStmt = null;
        PreparedStatement searchTermsStmt = null;
        PreparedStatement insertTermsStmt = null;
        PreparedStatement searchDiscountsStatement = null;
        ResultSet searchDiscountsResultSet = null;
        PreparedStatement insertDiscountStatement = null;
        PreparedStatement updateDiscountStatement = null;
        try{
            insertStmt = con.prepareStatement("INSERT INTO CUSTOMERS (\"CustomerCode\",\"CompanyName\",\"Contact\",\"BillTo1\",\"BillTo2\",\"BillTo3\",\"Type\",\"Phone\",\"Fax\",\"PriceLevel\",\"CreditLimit\",\"Terms\",\"Taxable\",\"notNew\",\"Uploaded\",\"First\",\"Middle\",\"Last\",\"Email\",\"TaxCode\",\"Balance\",\"City\",\"State\",\"PostCode\",\"Country\") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            insertTermsStmt = con.prepareStatement("INSERT INTO TERMS (\"Terms\",\"DaysUntilDue\",\"DiscountDays\",\"DiscountPercent\") VALUES (?,?,?,?)");
            updateStmt = con.prepareStatement("UPDATE CUSTOMERS SET [CompanyName] = ?,[Contact] = ?,[BillTo1] = ?,[BillTo2] = ?,[BillTo3] = ?,[Type] = ?,[Phone] = ?,[Fax] = ?,[PriceLevel] = ?,[CreditLimit] = ?,[Terms] = ?,[Taxable] = ?,[notNew] = ?,[Uploaded] = ?,[First] = ?,[Middle] = ?,[Last] = ?,[Email] = ?,[TaxCode] = ?,[Balance] = ?,[City] = ?,[State] = ?,[PostCode] = ?,[Country] = ? WHERE [CustomerCode] = ?");

            searchStmt = con.prepareStatement("SELECT * from CUSTOMERS WHERE [CustomerCode] = ?");
            searchTermsStmt = con.prepareStatement("SELECT * from TERMS WHERE [Terms] = ?");
            searchDiscountsStatement = con.prepareStatement("Select * from CustomerDiscounts where customerCode = ?");
            insertDiscountStatement = con.prepareStatement("Insert into CustomerDiscounts (\"CustomerCode\",\"Item\") values (?,?)");
            updateDiscountStatement = con.prepareStatement("Update CustomerDiscounts set Item = ? where CustomerCode = ?");
        }catch(SQLException e){
            handleException(e);
        }
        
        ArrayList aRow = null;
        ResultSet rs = null;
        int len = customersList.size();
        config.startCounter("updating customers .....");
        for (int i = 0; i < len; i++){
            config.incrementCounter(1);
            Customers.CustomerType customer = (Customers.CustomerType)customersList.get(i);
            boolean skip = false;
        
            String customerCode = translateSpecial(customer.getCustomerId());
            String itemCode = customer.getCustomerDiscountItem();
            // The discount item is optional. When it is present, an existing CustomerDiscounts row
            // gets the new item, and a customer without one gets a row added.
            if (itemCode != null){
                itemCode = translateSpecial(itemCode);
            }
            if (itemCode != null){
                try {
                    searchDiscountsStatement.setString(1, customerCode);
                    searchDiscountsResultSet = searchDiscountsStatement.executeQuery();
                    if (searchDiscountsResultSet.next()){
                        //update
                        updateDiscountStatement.setString(1, itemCode);
                        updateDiscountStatement.setString(2, customerCode);
                        updateDiscountStatement.executeUpdate();
                    }else{
                        //add
                        insertDiscountStatement.setString(1, customerCode);
                        insertDiscountStatement.setString(2, itemCode);
                        insertDiscountStatement.executeUpdate();
                        
                    }
                } catch (SQLException ex) {
                    handleException(ex);
                }
            }

            String terms = "";
            if (!skip){
                terms = translateSpecial(customer.getCustomerTermsDescription());
                if (terms == null) terms = "";  //get rid of null now
                
                //build terms text if none sent
                double discountPercent = customer.getCustomerDiscountPercent();
                // Terms are built only when no description was sent. Discount 2, 10 discount days
                // and 30 due days give "2% 10 net 30". No discount with 30 days gives "net 30",
                // and 0 days gives no terms at all.
                if (terms.length() == 0){
                    if (discountPercent > 0){
                        terms = format.format(customer.getCustomerDiscountPercent()) + "% " + customer.getCustomerDiscountDays() + " net " + customer.getCustomerDueDays();
                    }else{
                        int days = customer.getCustomerDueDays();
                        if (days > 0){
                            terms = "net " + days ;
                        }else{
                            terms = ""; //net 0
                        }
                        
                    }
                }
                try{
                    // A terms text missing from TERMS is inserted with the customer's due days,
                    // discount days and percent. Existing terms rows are never changed.
                    if (terms != null && terms.length() > 0){
                        searchTermsStmt.setString(1, terms);
                        rs = searchTermsStmt.executeQuery();
                        if (!rs.next()){
                            //terms not found add
                            insertTermsStmt.setString(1, terms);
                            insertTermsStmt.setInt(2,customer.getCustomerDueDays());
                            insertTermsStmt.setInt(3,customer.getCustomerDiscountDays());
                            insertTermsStmt.setDouble(4,discountPercent);
                            insertTermsStmt.executeUpdate();
                        }
                    }
                }catch(SQLException e){
                    handleException(e);
                }
                try{
                    // The search uses the decoded ID, matching the key used by the update and
                    // insert below.
                    searchStmt.setString(1, translateSpecial(customer.getCustomerId()));
                    rs = searchStmt.executeQuery();
                }catch(SQLException e){
                    handleException(e);
                }
                
                boolean taxable = true;
                // Taxable is true unless the imported record says false.
                if (customer.isTaxable() == false) taxable = false;

                try{
                    if (rs.next())
                    {
                        try{
                            updateStmt.setString(1, translateSpecial(fixString(customer.getCustomerName())));
                            updateStmt.setString(2, translateSpecial(fixString(customer.getCustomerContact())));
                            updateStmt.setString(3, translateSpecial(fixString(customer.getCustomerAddress1())));
                            updateStmt.setString(4, translateSpecial(fixString(customer.getCustomerAddress2())));
                            // BillTo3 is composed as "City, State  Zip" with two spaces before the
                            // zip, such as "Reno, NV  89501". An empty part becomes a single
                            // space.
                            String billText = translateSpecial(fixString(customer.getCustomerCity()) + ", " + fixString(customer.getCustomerState()) + "  " + fixString(customer.getCustomerZip()));

                            updateStmt.setString(5, billText);
                            updateStmt.setString(6, translateSpecial(fixString(customer.getCustomerType())));
                            updateStmt.setString(7, translateSpecial(fixString(customer.getCustomerPhone())));
                            updateStmt.setString(8, translateSpecial(fixString(customer.getCustomerFax())));
                            int priceLevel = fixNull(customer.getCustomerPriceLevel()).intValue();
                            // A sent price level of 0, or none at all, keeps the stored
                            // PriceLevel. A null stored value becomes 0.
                            if (priceLevel == 0){
                                priceLevel = rs.getInt("PriceLevel");
                            }
                            if (rs.wasNull()){
                                priceLevel = 0;
                            }
                            updateStmt.setInt(9, priceLevel);
                            updateStmt.setDouble(10, fixNull(customer.getCustomerCreditLimit()).doubleValue());
                            updateStmt.setString(11, terms);
                            updateStmt.setBoolean(12, taxable);
                            updateStmt.setBoolean(13, true);
                            updateStmt.setBoolean(14, true);
                            updateStmt.setString(15, translateSpecial(fixString(customer.getCustomerFirstName())));
                            updateStmt.setString(16, translateSpecial(fixString(customer.getCustomerMiddleName())));
                            updateStmt.setString(17, translateSpecial(fixString(customer.getCustomerLastName())));
                            updateStmt.setString(18,  translateSpecial(fixString(customer.getCustomerEmail())));
                            updateStmt.setString(19, translateSpecial(fixString(customer.getCustomerTaxCode())));
                            updateStmt.setDouble(20, customer.getCustomerBalance());
                            updateStmt.setString(21, translateSpecial(fixString(customer.getCustomerCity())));
                            updateStmt.setString(22, translateSpecial(fixString(customer.getCustomerState())));
                            updateStmt.setString(23, translateSpecial(fixString(customer.getCustomerZip())));
                            updateStmt.setString(24, translateSpecial(fixString(customer.getCustomerCountry())));
                            // The customer code is the WHERE parameter, number 25.
                            updateStmt.setString(25, translateSpecial(fixString(customer.getCustomerId())) );

                            updateStmt.executeUpdate();
                        }catch(SQLException e){
                            handleException(e);
                        }
                    }else{
                        try{
                            insertStmt.setString(1, translateSpecial(fixString(customer.getCustomerId())) );//ID
                            insertStmt.setString(2, translateSpecial(fixString(customer.getCustomerName())));
                            insertStmt.setString(3, translateSpecial(fixString(customer.getCustomerContact())));
                            insertStmt.setString(4, translateSpecial(fixString(customer.getCustomerAddress1())));
                            insertStmt.setString(5, translateSpecial(fixString(customer.getCustomerAddress2())));
                            String billText = translateSpecial(fixString(customer.getCustomerCity()) + ", " + fixString(customer.getCustomerState()) + "  " + fixString(customer.getCustomerZip()));

                            insertStmt.setString(6, billText);
                            insertStmt.setString(7, translateSpecial(fixString(customer.getCustomerType())));
                            insertStmt.setString(8, translateSpecial(fixString(customer.getCustomerPhone())));
                            insertStmt.setString(9, translateSpecial(fixString(customer.getCustomerFax())));
                            int priceLevel = fixNull(customer.getCustomerPriceLevel()).intValue();
                            // A new customer without a price level is stored at level 1.
                            if (priceLevel == 0) priceLevel = 1;
                            insertStmt.setInt(10, priceLevel);
                            insertStmt.setDouble(11, fixNull(customer.getCustomerCreditLimit()).doubleValue());
                            insertStmt.setString(12, terms);
                            insertStmt.setBoolean(13, taxable);
                            insertStmt.setBoolean(14, true);
                            insertStmt.setBoolean(15, true);
                            insertStmt.setString(16, translateSpecial(fixString(customer.getCustomerFirstName())));
                            insertStmt.setString(17, translateSpecial(fixString(customer.getCustomerMiddleName())));
                            insertStmt.setString(18, translateSpecial(fixString(customer.getCustomerLastName())));
                            insertStmt.setString(19,  translateSpecial(fixString(customer.getCustomerEmail())));
                            insertStmt.setString(20, translateSpecial(fixString(customer.getCustomerTaxCode())));
                            insertStmt.setDouble(21, customer.getCustomerBalance());
                            insertStmt.setString(22, translateSpecial(fixString(customer.getCustomerCity())));
                            insertStmt.setString(23, translateSpecial(fixString(customer.getCustomerState())));
                            insertStmt.setString(24, translateSpecial(fixString(customer.getCustomerZip())));
                            insertStmt.setString(25, translateSpecial(fixString(customer.getCustomerCountry())));
                            insertStmt.executeUpdate();
                        }catch(SQLException e){
                            handleException(e);
                        }

                    }
                    
                }catch (SQLException e){
                    handleException(e);
                }
            }
        
    }
        try{
            // Closes the shared statements and the connection after the loop. Per-customer SQL
            // errors were already reported without stopping the loop.
            if (insertDiscountStatement != null) insertDiscountStatement.close();
            if (updateDiscountStatement != null) updateDiscountStatement.close();
            if (searchDiscountsResultSet != null) searchDiscountsResultSet.close();
            if (searchDiscountsStatement != null) searchDiscountsStatement.close();
            if (insertStmt != null) insertStmt.close();
            if (updateStmt != null) updateStmt.close();
            if (searchStmt != null) searchStmt.close();
            if (con != null) con.close();
        }catch(SQLException e){
            handleException(e);
        }
    }

    void updateSalesTax(Items.ItemType item, Connection con){
        // Stores an inventory row of type SalesTax as a tax authority: item ID to APTXAUTH ID,
        // description to Name, and Sales Price 1 to Rate. An existing ID is updated, and a new one
        // is inserted.
        PreparedStatement searchStmt = null;
        PreparedStatement insertStmt = null;
        PreparedStatement updateStmt = null;
        try{
            
            searchStmt = con.prepareStatement("SELECT * from APTXAUTH where [ID] = ?");
            String itemId = translateSpecial(item.getItemId());
            searchStmt.setString(1, itemId);
            ResultSet rs = searchStmt.executeQuery();
            if (rs.next()){
                //update
                updateStmt = con.prepareStatement("UPDATE APTXAUTH SET [Name] = ?, [Rate] = ? Where [ID] = ?");
                updateStmt.setString(1, translateSpecial(item.getItemDescription()));
                double rate = fixNull(item.getItemSalesPrice1()).doubleValue();
                updateStmt.setDouble(2, rate);
                updateStmt.setString(3, itemId);
                updateStmt.executeUpdate();
            }else{
                //insert
                insertStmt = con.prepareStatement("INSERT INTO APTXAUTH (\"ID\",\"Name\",\"Rate\") Values (?,?,?)");
                insertStmt.setString(1, itemId);
                insertStmt.setString(2, translateSpecial(item.getItemDescription()));
                double rate = fixNull(item.getItemSalesPrice1()).doubleValue();
                insertStmt.setDouble(3, rate);
                insertStmt.executeUpdate();
            }
            if (rs != null) rs.close();
        }catch(SQLException e){
            handleException(e);
        }finally{
            try{
                if (updateStmt != null) updateStmt.close();
                if (insertStmt != null) insertStmt.close();
                if (searchStmt != null) searchStmt.close();
            }catch(Exception e){
                handleException(e);
            }
        }
    }
    
        void updateVatTax(Items.ItemType item, Connection con){
        // Stores an inventory row of type VatTax in VatCode: item ID to Code, Sales Price 1 to
        // Rate, Sales Price 2 to Rate2, and the discountable flag to isPiggyback. An existing code
        // is updated, and a new one is inserted.
        PreparedStatement searchStmt = null;
        PreparedStatement insertStmt = null;
        PreparedStatement updateStmt = null;
        try{
            
            searchStmt = con.prepareStatement("SELECT * from VatCode where [Code] = ?");
            String itemId = translateSpecial(item.getItemId());
            searchStmt.setString(1, itemId);
            ResultSet rs = searchStmt.executeQuery();
            if (rs.next()){
                //update
                updateStmt = con.prepareStatement("UPDATE VatCode SET [Description] = ?, [Rate] = ?, [Rate2] = ?, [isPiggyback] = ? Where [Code] = ?");
                updateStmt.setString(1, translateSpecial(item.getItemDescription()));
                double rate = fixNull(item.getItemSalesPrice1()).doubleValue();
                updateStmt.setDouble(2, rate);
                double rate2 = fixNull(item.getItemSalesPrice2()).doubleValue();
                updateStmt.setDouble(3, rate2);
                updateStmt.setBoolean(4, item.isDiscountable());
                updateStmt.setString(5, itemId);
                updateStmt.executeUpdate();
            }else{
                //insert
                insertStmt = con.prepareStatement("INSERT INTO VatCode (\"Code\",\"Description\",\"Rate\",\"Rate2\",\"isPiggyback\") Values (?,?,?,?,?)");
                insertStmt.setString(1, itemId);
                insertStmt.setString(2, translateSpecial(item.getItemDescription()));
                double rate = fixNull(item.getItemSalesPrice1()).doubleValue();
                insertStmt.setDouble(3, rate);
                double rate2 = fixNull(item.getItemSalesPrice2()).doubleValue();
                insertStmt.setDouble(4, rate2);
                insertStmt.setBoolean(5, item.isDiscountable());
                insertStmt.executeUpdate();
            }
            if (rs != null) rs.close();
        }catch(SQLException e){
            handleException(e);
        }finally{
            try{
                if (updateStmt != null) updateStmt.close();
                if (insertStmt != null) insertStmt.close();
                if (searchStmt != null) searchStmt.close();
            }catch(Exception e){
                handleException(e);
            }
        }
    }
    public String stripSpecial(String text){
         //strip first /D, /# and /S
         String source = text;
         // Markers are found in an upper-cased copy, so "/d" is removed as well as "/D". Only the
         // first of each marker goes. "INV/#/S" becomes "INV", while "GRP/D/D" keeps one "/D".
         int pos = source.toUpperCase().indexOf("/D");
         if (pos > -1){
             int end = pos + 2;
             if (end < source.length()){
                 source = source.substring(0, pos) + source.substring(end);
             }else{
                 source = source.substring(0, pos);
             }
         }
         pos = source.toUpperCase().indexOf("/#");
         if (pos > -1){
             int end = pos + 2;
             if (end < source.length()){
                 source = source.substring(0, pos) + source.substring(end);
             }else{
                 source = source.substring(0, pos);
             }
         }
         pos = source.toUpperCase().indexOf("/S");
         if (pos > -1){
             int end = pos + 2;
             if (end < source.length()){
                 source = source.substring(0, pos) + source.substring(end);
             }else{
                 source = source.substring(0, pos);
             }
         }
         if (source == null )source = " ";
         // A type that was made only of markers, such as "/D", ends up as a single space.
         if (source.length() == 0) source = " ";
         
         return source;
         
     }
    

    
    void updateInventory(List itemList){
        // doStock, true above major version 9, selects the statements that also write IsStock.
        // Those take 27 parameters instead of 26.
        boolean doStock = (getMajorApVersion() > 9);
        logger.log("Updating inventory");
        System.out.println(" updating inventory ");
        config.setStatus("updating Inventory . . .");
        Connection con = getDatabaseConnection();
        PreparedStatement insertStmt = null;
        PreparedStatement updateStmt = null;
        PreparedStatement searchStmt = null;
        try{
            if (doStock){
                insertStmt = con.prepareStatement("INSERT INTO APINMS (\"Item ID\",\"ItemName\",\"Item Description\",\"Unit of Measure\",\"Location\",\"Sales Price 1\",\"Sales Price 2\",\"Sales Price 3\",\"Sales Price 4\",\"Sales Price 5\",\"Item Tax Type\",\"Description for Sales\",\"Item Type\",\"G/L Sales Account\",\"G/L Inventory Account\",\"G/L COGS/Salary Acct\",\"scale\",\"ChoiceGroup\",\"Cost\",\"Serialized\",\"NoDiscount\",\"VatTaxCode\",\"changed\",\"Updated\",\"OnHand\",\"IsStock\",\"Imported\") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,TRUE)");
                updateStmt = con.prepareStatement("UPDATE APINMS SET [Item ID] = ?, [ItemName] = ?, [Item Description] = ?,[Unit of Measure] = ?,[Location] = ?,[Sales Price 1] = ?,[Sales Price 2] = ?,[Sales Price 3] = ?,[Sales Price 4] = ?,[Sales Price 5] = ?,[Item Tax Type] = ?,[Description for Sales] = ?,[Item Type] = ?,[G/L Sales Account] = ?,[G/L Inventory Account] = ?,[G/L COGS/Salary Acct] = ?,[scale] = ?,[ChoiceGroup] = ?,[Cost] = ?,[Serialized] = ?,[NoDiscount] = ?,[VatTaxCode] = ?,[changed] = ?,[Updated] = ?,[OnHand] = ?,[isStock] = ?,[Imported] = TRUE WHERE [Item ID] = ?");
            }else{
                insertStmt = con.prepareStatement("INSERT INTO APINMS (\"Item ID\",\"ItemName\",\"Item Description\",\"Unit of Measure\",\"Location\",\"Sales Price 1\",\"Sales Price 2\",\"Sales Price 3\",\"Sales Price 4\",\"Sales Price 5\",\"Item Tax Type\",\"Description for Sales\",\"Item Type\",\"G/L Sales Account\",\"G/L Inventory Account\",\"G/L COGS/Salary Acct\",\"scale\",\"ChoiceGroup\",\"Cost\",\"Serialized\",\"NoDiscount\",\"VatTaxCode\",\"changed\",\"Updated\",\"OnHand\",\"Imported\") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, TRUE)");
                updateStmt = con.prepareStatement("UPDATE APINMS SET [Item ID] = ?, [ItemName] = ?, [Item Description] = ?,[Unit of Measure] = ?,[Location] = ?,[Sales Price 1] = ?,[Sales Price 2] = ?,[Sales Price 3] = ?,[Sales Price 4] = ?,[Sales Price 5] = ?,[Item Tax Type] = ?,[Description for Sales] = ?,[Item Type] = ?,[G/L Sales Account] = ?,[G/L Inventory Account] = ?,[G/L COGS/Salary Acct] = ?,[scale] = ?,[ChoiceGroup] = ?,[Cost] = ?,[Serialized] = ?,[NoDiscount] = ?,[VatTaxCode] = ?,[changed] = ?,[Updated] = ?,[OnHand] = ?,[Imported] = TRUE WHERE [Item ID] = ?");

            }
            searchStmt = con.prepareStatement("SELECT * from APINMS WHERE [Item ID] = ?");
        }catch(SQLException e){
            handleException(e);
        }
        
        ArrayList aRow = null;
        boolean insertCommaInUpdateString = false;
        ResultSet rs = null;
        String productCategory = null;
        boolean pcIndexFound = false;
        long itemTaxType = 0;
        String location = null;
        String itemDescription = null;
        String descriptionForSales = null;
        ArrayList groupItems = new ArrayList();
        java.util.Date now = new java.util.Date();
        Timestamp today = new Timestamp(now.getTime());
        config.startCounter("updating items . . . ");
        int len = itemList.size();
        int count = 0;
        int gcCount = 0;
        for (int i = 0; i < len; i++){
            count++;
            config.incrementCounter(1);
            Items.ItemType item = (Items.ItemType)itemList.get(i);

            //inactive items are skipped
            if (item.isActive()){
                String type = translateSpecial(item.getItemType());
                if (type.compareToIgnoreCase("VatTax") == 0){
                    updateVatTax(item, con);
                }else if (type.compareToIgnoreCase("SalesTax") == 0){
                    updateSalesTax(item, con);
                }else{

                    insertCommaInUpdateString = false;
                    String taxType = item.getItemTaxType();
                    if (taxType == null) taxType = "";
                    itemTaxType = 0;
                    // EXEMPT stores tax type 1 and anything else stores 0. exportNewItems reads 0
                    // back as TAXABLE.
                    if (taxType.compareToIgnoreCase("EXEMPT") == 0){
                        itemTaxType = 1;
                    }
                    String vatCode = "";
                    int txLen = taxType.length();
                    //short tax types are treated as vat codes
                    if (txLen > 0 && txLen < 4){
                        vatCode = taxType;
                    }
                    location = translateSpecial(fixStringNoPad(item.getLocation()));
                    if (location.length() == 0) location = " ";

                    itemDescription = translateSpecial(item.getItemDescription());
                    descriptionForSales = translateSpecial(fixString(item.getItemSalesDescription())).trim();
                    // Each description fills in for the other when blank. When both are blank,
                    // both become "_".
                    if (itemDescription == null || itemDescription.length() == 0) itemDescription = descriptionForSales;
                    if (descriptionForSales == null || descriptionForSales.length() == 0) descriptionForSales = itemDescription;
                    //still not? set to underscore
                    if (itemDescription == null || itemDescription.length() == 0) itemDescription = "_";
                    if (descriptionForSales == null || descriptionForSales.length() == 0) descriptionForSales = "_";


                    // Items that are not discountable are stored with NoDiscount set. A "/D"
                    // marker in the raw item type also sets it, further down.
                    boolean noDiscount = !item.isDiscountable();
                    try{
                        String itemId = translateSpecial(item.getItemId());
                        searchStmt.setString(1, itemId);
                        System.out.print(itemId);
                        rs = searchStmt.executeQuery();
                    }catch(SQLException e){
                        handleException(e);
                    }

                    try{
                        if (rs.next())
                        {
                            try{
                                if (enableItemUpdates.equals("Y")){
                                    double price = rs.getDouble("Sales price 1");
                                    String itemId = translateSpecial(item.getItemId());
                                    // Item IDs that are empty or longer than 20 characters are
                                    // skipped without a message, in both the update and the insert
                                    // path.
                                    if (itemId.length() > 0 && itemId.length() <= 20){
                                        updateStmt.setString(1, itemId);
                                        updateStmt.setString(2, translateSpecial(item.getItemName()));
                                        updateStmt.setString(3, itemDescription);
                                        String UOM = item.getUnitOfMeasure();
                                        if (UOM == null || UOM.length() == 0) UOM = " ";
                                        updateStmt.setString(4, UOM);
                                        updateStmt.setString(5, location);
                                        double newPrice = fixNull(item.getItemSalesPrice1()).doubleValue();
                                        // changed is true only when Sales Price 1 moves by more
                                        // than 0.0001. For example, going from 4.99 to 5.49 sets
                                        // it.
                                        double difference = newPrice - price;
                                        boolean changed = false;
                                        if (difference > 0.0001 || difference < -0.0001){
                                            changed = true;
                                        }
                                        //keep existing prices if not sent
                                        double price2 = fixNull(item.getItemSalesPrice2()).doubleValue();
                                        // Prices 2 to 5 within ±0.001 of zero keep the stored
                                        // values. Price 1 is always overwritten.
                                        if (price2 < 0.001 && price2 > -0.001){
                                            price2 = rs.getDouble("Sales Price 2");
                                        }
                                        double price3 = fixNull(item.getItemSalesPrice3()).doubleValue();
                                        if (price3 < 0.001 && price3 > -0.001){
                                            price3 = rs.getDouble("Sales Price 3");
                                        }
                                        double price4 = fixNull(item.getItemSalesPrice4()).doubleValue();
                                        if (price4 < 0.001 && price4 > -0.001){
                                            price4 = rs.getDouble("Sales Price 4");
                                        }
                                        double price5 = fixNull(item.getItemSalesPrice5()).doubleValue();
                                        if (price5 < 0.001 && price5 > -0.001){
                                            price5 = rs.getDouble("Sales Price 5");
                                        }
                                        updateStmt.setDouble(6, fixNull(item.getItemSalesPrice1()).doubleValue());
                                        updateStmt.setDouble(7, price2);
                                        updateStmt.setDouble(8, price3);
                                        updateStmt.setDouble(9, price4);
                                        updateStmt.setDouble(10, price5);
                                        updateStmt.setInt(11, new Long(itemTaxType).intValue());
                                        updateStmt.setString(12, descriptionForSales);
                                        //serialized flag comes from the item class
                                        String itemClass = translateSpecial(fixString(item.getItemClass()));
                                        boolean serialized = false;
                                        // Serialized is set when the item class contains
                                        // "Serialized", matching case.
                                        int serialTag = itemClass.indexOf("Serialized");
                                        if (serialTag > -1) serialized = true;
                                        //strip /D, /# and /S markers from the item type
                                        String rawItemType = translateSpecial(fixString(item.getItemType()));
                                        String itemType = stripSpecial(rawItemType);
                                        if (itemType == null || itemType.length() == 0){
                                            itemType = " ";

                                        }else{
                                            itemType = itemType.trim();
                                        }
                                        if (itemType == null || itemType.length() == 0) itemType = " " ;
                                        updateStmt.setString(13, itemType);
                                        updateStmt.setString(14, translateSpecial(fixString(item.getItemGLSalesAccount())));
                                        updateStmt.setString(15, translateSpecial(fixString(item.getItemGLInventoryAccount())));
                                        updateStmt.setString(16, translateSpecial(fixString(item.getItemGLCOGSAccount())));
                                        updateStmt.setBoolean(17, item.isScale());
                                        String choiceGroup = item.getChoiceGroup();
                                        if (choiceGroup == null){
                                            choiceGroup = "";
                                        }else{
                                            choiceGroup = choiceGroup.trim();
                                        }
                                        updateStmt.setString(18, translateSpecial(fixStringNoPad(choiceGroup)));
                                        updateStmt.setDouble(19,fixNull(item.getLastUnitCost()).doubleValue());
                                        updateStmt.setBoolean(20, serialized);
                                        if (rawItemType.toUpperCase().indexOf("/D") > -1){
                                            noDiscount = true;
                                        }
                                        updateStmt.setBoolean(21, noDiscount);
                                        updateStmt.setString(22, vatCode);
                                        updateStmt.setBoolean(23, changed);
                                        updateStmt.setTimestamp(24, today);
                                        // intValue drops the fraction, so 3.7 on hand is stored as
                                        // 3.
                                        updateStmt.setInt(25, item.getQuantityOnHand().intValue());
                                        // With doStock, IsStock takes parameter 26 and the key
                                        // moves to 27. Otherwise the key is parameter 26.
                                        if (doStock){
                                            updateStmt.setBoolean(26, item.isIsStock());
                                            updateStmt.setString(27, itemId);
                                        }else{
                                            updateStmt.setString(26, itemId );
                                        }

                                        updateStmt.executeUpdate();
                                    }
                                } 
                            }catch(SQLException e){
                                handleException(e);
                            }
                        }else{
                            try{
                                String itemId = translateSpecial(item.getItemId());
                                System.out.print(" add " + itemId);
                                if (itemId.length() > 0 && itemId.length() <= 20){
                                    System.out.print(" insert loop ");
                                    insertStmt.setString(1, itemId);
                                    insertStmt.setString(2, translateSpecial(item.getItemName()));
                                    insertStmt.setString(3, itemDescription);
                                    String UOM = item.getUnitOfMeasure();
                                    if (UOM == null || UOM.length() == 0) UOM = " ";
                                    insertStmt.setString(4, UOM);
                                    insertStmt.setString(5, location);
                                    insertStmt.setDouble(6, fixNull(item.getItemSalesPrice1()).doubleValue());
                                    insertStmt.setDouble(7, fixNull(item.getItemSalesPrice2()).doubleValue());
                                    insertStmt.setDouble(8, fixNull(item.getItemSalesPrice3()).doubleValue());
                                    insertStmt.setDouble(9, fixNull(item.getItemSalesPrice4()).doubleValue());
                                    insertStmt.setDouble(10, fixNull(item.getItemSalesPrice5()).doubleValue());
                                    insertStmt.setInt(11, new Long(itemTaxType).intValue());
                                    insertStmt.setString(12, descriptionForSales);
                                    //serialized flag comes from the item class
                                    String itemClass = translateSpecial(fixString(item.getItemClass()));
                                    boolean serialized = false;
                                    int serialTag = itemClass.indexOf("Serialized");
                                    if (serialTag > -1) serialized = true;
                                    String rawItemType = translateSpecial(fixString(item.getItemType()));
                                    String itemType = stripSpecial(rawItemType);
                                    if (itemType == null || itemType.length() == 0){
                                        itemType = " ";
                                    }else{
                                        itemType = itemType.trim();
                                    }
                                    if (itemType == null || itemType.length() == 0) itemType = " " ;
                                    insertStmt.setString(13,itemType );
                                    insertStmt.setString(14, translateSpecial(fixString(item.getItemGLSalesAccount())));
                                    insertStmt.setString(15, translateSpecial(fixString(item.getItemGLInventoryAccount())));
                                    insertStmt.setString(16, translateSpecial(fixString(item.getItemGLCOGSAccount())));
                                    insertStmt.setBoolean(17, item.isScale());
                                    String choiceGroup = item.getChoiceGroup();
                                    if (choiceGroup == null){
                                        choiceGroup = "";
                                    }else{
                                        choiceGroup = choiceGroup.trim();
                                    }
                                    insertStmt.setString(18, translateSpecial(fixStringNoPad(choiceGroup)));
                                    insertStmt.setDouble(19,fixNull(item.getLastUnitCost()).doubleValue());
                                    insertStmt.setBoolean(20,serialized);
                                    if (rawItemType.toUpperCase().indexOf("/D") > -1){
                                        noDiscount = true;
                                    }
                                    insertStmt.setBoolean(21, noDiscount);
                                    insertStmt.setString(22, vatCode);
                                    // New items are always marked changed and stamped with today's
                                    // timestamp.
                                    insertStmt.setBoolean(23, true);
                                    insertStmt.setTimestamp(24, today);
                                    insertStmt.setInt(25, item.getQuantityOnHand().intValue());
                                    if (doStock)insertStmt.setBoolean(26, item.isIsStock());

                                    insertStmt.executeUpdate();
                                }
                            }catch(SQLException e){
                                handleResult(" item " + item.getItemName());
                                handleException(e);
                            }

                        }
                        //get group items for update
                        List groupItemList = item.getDetailItems();
                        if (groupItemList != null){
                            int detailLen = groupItemList.size();
                            if (detailLen > 0){
                                String masterItem = item.getItemId();
                                GroupItem thisGroupItem = new GroupItem(masterItem);
                                boolean print = item.isIsPrintGroupItems();
                                for (int g = 0;g < detailLen; g++){
                                    Items.ItemType.DetailItemsType detail = (Items.ItemType.DetailItemsType) groupItemList.get(g);
                                    String detailId = translateSpecial(detail.getDetailItemId());
                                    // The detail ID is decoded. updateInventory later matches it
                                    // against ItemName, not Item ID.
                                    DetailItem thisDetail = new DetailItem(detailId, detail.getDetailQuantity(), print);
                                
                                    thisGroupItem.add(thisDetail);
                                }
                                groupItems.add(thisGroupItem);
                            }
                        }

                    }catch (SQLException e){
                        handleException(e);
                    }
                }
            }
        }
        //group detail is written after all items have been updated
        int groupItemsLen = groupItems.size();
        for (int i = 0; i < groupItemsLen; i++){
            GroupItem thisGroupItem = (GroupItem)groupItems.get(i);
            int detailLen = thisGroupItem.detail.size();
            if (detailLen > 0){
                //first clear existing detail
                PreparedStatement clearDetailStatement = null;
                String masterItem = thisGroupItem.code;
                try{
                    // The master's existing ItemGroups rows are deleted before the new detail is
                    // inserted, so the stored detail always equals the last import.
                    clearDetailStatement = con.prepareStatement("DELETE from ItemGroups where [MasterItem] = ?");
                    clearDetailStatement.setString(1,masterItem);
                    clearDetailStatement.executeUpdate();
                }catch(SQLException se){
                    handleException(se);
                }
                //check that items exist
                PreparedStatement addDetailStatement = null;
                PreparedStatement checkDetailStatement = null;
                try{
                    // Detail entries are matched by item name, and the found Item ID is what gets
                    // stored. For example, a detail "Bun" whose APINMS row has ID "1001" stores
                    // "1001". Names without a row are skipped.
                    checkDetailStatement = con.prepareStatement("Select [item id] from Apinms where [itemname] = ?");
                    addDetailStatement = con.prepareStatement("Insert into ItemGroups (\"MasterItem\",\"DetailItem\",\"Quantity\",\"Print\") VALUES (?,?,?,?)");
                    for (int g = 0; g < detailLen; g++){
                        DetailItem detail = (DetailItem) thisGroupItem.detail.get(g);
                        String detailId = detail.code;
                        checkDetailStatement.setString(1,detailId);
                        ResultSet checkDetailRs = checkDetailStatement.executeQuery();
                        if (checkDetailRs.next()){
                            
                            addDetailStatement.setString(1, masterItem);
                            addDetailStatement.setString(2, checkDetailRs.getString("item id"));
                            addDetailStatement.setDouble(3, detail.quantity);
                            addDetailStatement.setBoolean(4,detail.print);
                            addDetailStatement.executeUpdate();
                        }
                        checkDetailRs.close();
                    }
                    checkDetailStatement.close();
                    addDetailStatement.close();
                    
                }catch(SQLException se){
                    handleException(se);
                }
            }
        }
        
        //bump items version
        if (len > 0 || groupItemsLen > 0){
            try{
                Statement  itemsVersionStmt = con.createStatement();
                String versionUpdate = "Update control set itemsVersion = itemsVersion + 1";
                itemsVersionStmt.executeUpdate(versionUpdate);
                itemsVersionStmt.close();
            } catch (SQLException ex) {
                handleException(ex);
            }
        }
        try{
            insertStmt.close();
            updateStmt.close();
            searchStmt.close();
            con.close();
        }catch(SQLException e){
            handleException(e);
        }
    }

    public Connection getDatabaseConnection(){
        // Loads the JDBC-ODBC bridge driver on every call. Each call opens a new connection that
        // the caller must close. On failure the error is reported and null is returned, so the
        // caller fails at its first use and reports that too.
        try {
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        } catch (ClassNotFoundException e){
            handleException(e);
        }

        Connection con = null;
        try{
            String url = "jdbc:odbc:DRIVER=Microsoft Access Driver (*.mdb);DBQ=" + databasePath;
            con = DriverManager.getConnection(url);
        }catch (SQLException ex) {
            handleException(ex);
        }

        return con;
    }

    /**
     * One till and sequence pair read from Resets. exportSales reads invoices for each pair in
     * turn.
     */
    class Reset{
        public String till = "";
        public int sequence = 0;
    }

    /**
     * An item's master code with the detail items gathered during updateInventory. They are
     * written to ItemGroups only after every item has been stored.
     */
    private class GroupItem{
        String code;
        ArrayList detail;
        
        public GroupItem(String code){
            detail = new ArrayList();
            this.code = code;
        }
        
        public void add(DetailItem item){
            detail.add(item);
        }
    }
    /**
     * One component of a group: its name as decoded from the XML, its quantity, and whether the
     * group prints its components.
     */
    private class DetailItem{
            String code;
            double quantity;
            boolean print;
            
            public DetailItem(String code, double quantity, boolean print){
                this.code = code;
                // A quantity within ±0.0001 of zero is stored as 1.
                if (quantity < 0.0001 && quantity  > -0.0001) quantity = 1;
                this.quantity = quantity;
                this.print = print;
            }
        }
    
    //looks up the station recorded for the given till reset
    public String getStation(String till, long sequence){
        // Returns an empty string when no Resets row matches the till and sequence.
        // getStationDatabaseConnection then finds no station and returns null.
        String result = "";
        try {
            Connection con = getDatabaseConnection();
            PreparedStatement stmt = con.prepareStatement("Select station from resets where till = ? and sequence = " + sequence);
            stmt.setString(1, till);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()){
                result = rs.getString("station");
            }
            rs.close();
            stmt.close();
            con.close();
        } catch (Exception e){
            handleException(e);
        }        
        return result;
    }

    //opens the station database whose path is listed in the Stations table
    public Connection getStationDatabaseConnection(String station){
        try {
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        } catch (ClassNotFoundException e){
            handleException(e);
        }

        // Looks up the station's database path in the main database's Stations table and opens a
        // separate connection to it. Returns null when the station is unknown, its Path is empty,
        // or opening fails. exportSales then fails at prepareStatement and its outer handler
        // reports the error.
        Connection con = null;
        try{
            Connection main = getDatabaseConnection();
            PreparedStatement stmt = main.prepareStatement("Select * from Stations where name = ?");
            stmt.setString(1, station);
            ResultSet rs = stmt.executeQuery();
            if  (rs.next()){
                String path = rs.getString("Path");
                if (path.length() > 0){
                    String url = "jdbc:odbc:DRIVER=Microsoft Access Driver (*.mdb);DBQ=" + path;
                    con = DriverManager.getConnection(url);
                }
            }
            rs.close();
            stmt.close();
            main.close();
        }catch (SQLException ex) {
            handleException(ex);
        }

        return con;
    }



}
