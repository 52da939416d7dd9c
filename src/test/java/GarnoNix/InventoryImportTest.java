/*
 * Tests that the inventory import sorts an Inventory XML document into APINMS, VatCode, APTXAUTH
 * and ItemGroups. Each test seeds one item through ROWS and builds items with item(), detail() and
 * inventory(). It then runs the import through the IMPORT_INVENTORY command or directly with a
 * chosen program version and update flag, and compares "|"-joined rows. The last two tests cover
 * the request serial check and the Responder thread's handling of its port.
 */
package GarnoNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** IMPORT_INVENTORY: the adapter's ApItems.xml imported into APINMS, VatCode, APTXAUTH, ItemGroups. */
public class InventoryImportTest {

    /**
     * A fresh folder for each test; the update-flag test deletes and recreates it to get a second
     * clean database within one test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Seeds item OLD1, named "Old one", with prices 1, 2 and 3. Pos.SITE holds the serial X00002
     * that the request carries; the serial test replaces it in this string.
     */
    static final String ROWS = Pos.SITE
            + "INSERT INTO APINMS ([Item ID], [ItemName], [Item Description], [Sales Price 1], [Sales Price 2],"
            + " [Sales Price 3], [Item Type], [Imported]) VALUES ('OLD1', 'Old one', 'Old', 1.0, 2.0, 3.0, 'INV', TRUE);\n";

    @After
    public void closeWindows() {
        Windows.closeAll();
    }

    /** One Item element: the given Name=value children in the schema's order, required ones defaulted. */
    static String item(String... fields) {
        // Children follow the listed order; the defaults fill quantity and the boolean flags, so
        // an item with no Active field is active.
        return Pos.element("Item", "ItemId ItemName ItemDescription ItemSalesDescription ItemType ItemTaxType"
                + " ItemClass Location UnitOfMeasure ChoiceGroup ItemGLSalesAccount ItemGLInventoryAccount"
                + " ItemGLCOGSAccount ItemSalesPrice1 ItemSalesPrice2 ItemSalesPrice3 ItemSalesPrice4 ItemSalesPrice5"
                + " LastUnitCost QuantityOnHand Active Discountable Scale IsStock IsPrintGroupItems Details",
                new String[] {"QuantityOnHand=0", "Active=true", "Discountable=true", "Scale=false", "IsStock=false",
                    "IsPrintGroupItems=false"}, fields);
    }

    /**
     * Builds one DetailItems child for a group item. The id is matched against item names, not
     * item IDs: detail("Old one", ...) links to OLD1.
     */
    static String detail(String id, String quantity) {
        return "<DetailItems><DetailItemId>" + id + "</DetailItemId><DetailQuantity>" + quantity
                + "</DetailQuantity></DetailItems>";
    }

    /**
     * Wraps the given Item elements in the Inventory/Items root after an XML declaration.
     */
    static String inventory(String... items) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Inventory><Items>\n");
        for (String item : items) {
            xml.append(item);
        }
        return xml.append("</Items></Inventory>\n").toString();
    }

    /** Imports the items in this JVM, as the command does once ApItems.xml has come. */
    private Pos imported(String version, String flag, String... items) throws Exception {
        // The flag decides whether existing items are overwritten: the tests show "N" leaves OLD1
        // unchanged and "Y" updates it.
        Pos pos = new Pos(temp.getRoot(), ROWS, flag);
        File file = new File(pos.adapter, "ApItems.xml");
        Pos.write(file, inventory(items));
        // The version string selects version-dependent behaviour; for example, 10.1 stores IsStock
        // while 9.2 does not.
        pos.program(version).importInventory(file.getPath());
        return pos;
    }

    @Test
    public void importInventoryCommandImportsTheAdaptersItems() throws Exception {
        Pos pos = new Pos(temp.getRoot(), ROWS, "Y");
        pos.start("9.2", "IMPORT_INVENTORY");
        // Supplies ApItems.xml as the reply and returns the request text. The items cover a new
        // item, an update, a VAT tax, a sales tax and a group.
        String request = pos.answer("ApItems.xml", inventory(
                item("ItemId=NEW1", "ItemName=New one", "ItemDescription=A new item", "ItemType=INV",
                        "ItemSalesPrice1=2.50", "QuantityOnHand=7"),
                item("ItemId=OLD1", "ItemName=Old one", "ItemDescription=Renamed", "ItemType=INV",
                        "ItemSalesPrice1=1.25"),
                item("ItemId=V5", "ItemDescription=Vat five", "ItemType=VatTax", "ItemSalesPrice1=5",
                        "ItemSalesPrice2=1"),
                item("ItemId=CITY", "ItemDescription=City tax", "ItemType=SalesTax", "ItemSalesPrice1=2.5"),
                item("ItemId=BOX", "ItemName=Box", "ItemDescription=Gift box", "ItemType=GRP",
                        "Details=" + detail("New one", "2") + detail("Old one", "1"))));
        assertEquals(0, pos.exit());

        assertTrue(request, request.contains("<Action>EXPORT_ITEMS</Action>"));
        assertTrue(request, request.contains("<Version>9.2</Version>"));
        assertTrue(request, request.contains("<SerialNumber>X00002</SerialNumber>"));
        assertTrue(request, request.contains("<Site>Main</Site>"));
        // NEW1 is inserted with QuantityOnHand 7 as OnHand. OLD1 gets the new description and
        // price 1.25 but OnHand 0.
        assertEquals(Arrays.asList("NEW1|New one|A new item|2.5|7|true", "OLD1|Old one|Renamed|1.25|0|true"),
                pos.rows("SELECT [Item ID], [ItemName], [Item Description], [Sales Price 1], [OnHand], [Imported]"
                        + " FROM APINMS WHERE [Item ID] IN ('NEW1', 'OLD1') ORDER BY [Item ID]"));
        // A VatTax item becomes a VatCode row, with sales price 1 as Rate and price 2 as Rate2.
        assertEquals(Arrays.asList("Vat five|5.0|1.0"), pos.rows("SELECT [Description], [Rate], [Rate2] FROM VatCode WHERE [Code] = 'V5'"));
        assertEquals(Arrays.asList("City tax|2.5"), pos.rows("SELECT [Name], [Rate] FROM APTXAUTH WHERE [ID] = 'CITY'"));
        // Tax items go only to their tax tables, never to APINMS.
        assertEquals(0, pos.rows("SELECT * FROM APINMS WHERE [Item ID] IN ('V5', 'CITY')").size());
        // Both details are resolved by name: "New one" with quantity 2 gives NEW1|2.0.
        assertEquals(Arrays.asList("NEW1|2.0", "OLD1|1.0"),
                pos.rows("SELECT [DetailItem], [Quantity] FROM ItemGroups WHERE [MasterItem] = 'BOX' ORDER BY [DetailItem]"));
        assertEquals(Arrays.asList("5"), pos.rows("SELECT [itemsVersion] FROM CONTROL"));
    }

    @Test
    public void existingItemsAreChangedOnlyWithTheUpdateFlagAndKeepUnsentPrices() throws Exception {
        Pos pos = imported("9.2", "N", item("ItemId=OLD1", "ItemDescription=Renamed", "ItemSalesPrice1=9"));
        // With flag "N", OLD1 keeps its seeded description and price.
        assertEquals(Arrays.asList("Old|1.0"), pos.rows("SELECT [Item Description], [Sales Price 1] FROM APINMS"));

        // Recreating the folder gives the next Pos a new database seeded with the same ROWS.
        temp.delete();
        temp.create();
        pos = imported("9.2", "Y", item("ItemId=OLD1", "ItemDescription=Renamed", "ItemSalesPrice1=0",
                "ItemSalesPrice2=0", "ItemSalesPrice3=7"));
        // Price 1 sent as 0 is stored as 0.0. Price 2 sent as 0 keeps the stored 2.0, price 3
        // replaces 3.0 with 7, and the changed flag is set.
        assertEquals(Arrays.asList("Renamed|0.0|2.0|7.0|true"),
                pos.rows("SELECT [Item Description], [Sales Price 1], [Sales Price 2], [Sales Price 3], [changed] FROM APINMS"));
    }

    @Test
    public void newItemRules() throws Exception {
        Pos pos = imported("10.1", "Y",
                item("ItemId=OFF", "ItemName=Gone", "Active=false"),
                item("ItemId=EX", "ItemName=Exempt", "ItemTaxType=exempt", "IsStock=true"),
                item("ItemId=VAT", "ItemName=Vat", "ItemTaxType=V1", "ItemType=SVC/#/d", "Discountable=true"),
                item("ItemId=LONG", "ItemName=Long", "ItemTaxType=TAXABLE", "ItemType=/S",
                        "ItemClass=Serialized", "Discountable=false"));
        // OFF, sent inactive, is not inserted. "exempt" maps to tax type 1, and "V1" goes to
        // VatTaxCode with tax type 0. Item type keeps the text before the first slash ("SVC/#/d"
        // gives SVC, "/S" gives a blank). Class Serialized sets Serialized, and Discountable=false
        // sets NoDiscount.
        assertEquals(Arrays.asList(
                "EX|1||false| |false|true",
                "LONG|0||true| |true|false",
                "VAT|0|V1|true|SVC|false|false"),
                pos.rows("SELECT [Item ID], [Item Tax Type], [VatTaxCode], [NoDiscount], [Item Type], [Serialized], [IsStock]"
                        + " FROM APINMS WHERE [Item ID] <> 'OLD1' ORDER BY [Item ID]"));
    }

    @Test
    public void versionNineAndBelowLeavesIsStock() throws Exception {
        Pos pos = imported("9.2", "Y", item("ItemId=STK", "ItemName=Stock", "IsStock=true"));
        // Under 9.2 IsStock stays false even though the item sends true.
        assertEquals(Arrays.asList("false"), pos.rows("SELECT [IsStock] FROM APINMS WHERE [Item ID] = 'STK'"));
    }

    @Test
    public void groupDetailsAreMatchedByNameAndReplaced() throws Exception {
        Pos pos = imported("9.2", "Y",
                item("ItemId=BOX", "ItemName=Box", "IsPrintGroupItems=true",
                        "Details=" + detail("Old one", "0") + detail("Nobody", "3")));
        // Quantity 0 is stored as 1.0, the unmatched name "Nobody" is dropped, and
        // IsPrintGroupItems sets Print.
        assertEquals(Arrays.asList("OLD1|1.0|true"),
                pos.rows("SELECT [DetailItem], [Quantity], [Print] FROM ItemGroups WHERE [MasterItem] = 'BOX'"));
    }

    @Test
    public void noAccountingSerialExitsWithoutARequest() throws Exception {
        // With serial X00001 the command still exits 0 but writes no ApRequest.xml to the adapter
        // folder.
        Pos pos = new Pos(temp.getRoot(), ROWS.replace("X00002", "X00001"), "Y");
        pos.start("9.2", "IMPORT_INVENTORY");
        assertEquals(0, pos.exit());
        assertFalse(new File(pos.adapter, "ApRequest.xml").exists());
    }

    @Test
    public void theResponderClosesWhatItAcceptsAndEndsWhenItsPortIsTaken() throws Exception {
        GarnoNix garnoNix = new Pos(temp.getRoot(), ROWS, "Y").program("9.2");
        // Port 0 lets the system choose a free port; holding it open makes the Responder fail to
        // bind there.
        ServerSocket taken = new ServerSocket(0);
        Responder responder = new Responder(garnoNix, taken.getLocalPort());
        // As a daemon, a Responder left running cannot keep the JVM alive after the tests.
        responder.setDaemon(true);
        responder.start();
        // The bounded join keeps the test from hanging; the Responder must have ended by then.
        responder.join(10000);
        taken.close();
        assertFalse(responder.isAlive());

        responder = new Responder(garnoNix, taken.getLocalPort());
        responder.setDaemon(true);
        responder.start();
        Socket client = null;
        // Retries every 50 ms, up to 100 times, while the new Responder binds the freed port.
        for (int i = 0; client == null; i++) {
            try {
                client = new Socket("localhost", taken.getLocalPort());
            } catch (ConnectException notYet) {
                assertTrue(i < 100);
                Thread.sleep(50);
            }
        }
        client.setSoTimeout(5000);
        // A read of -1 shows the Responder closed the accepted connection without sending
        // anything. The 5-second timeout stops the read from blocking forever.
        assertEquals(-1, client.getInputStream().read());
        client.close();
    }
}
