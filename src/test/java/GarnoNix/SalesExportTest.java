/*
 * Checks the export of one till's Z report. Each test appends invoice, tender and line rows to
 * ROWS. It then exports either through the EXPORT_SALES command in a child JVM or through exported
 * in this JVM, and queries the resulting XML with xml and at, which ItemsExportTest reuses. The
 * cases cover which invoices are picked, tenders, taxes, customers, tips, credit memos, resets,
 * nested groups and failures that leave no file. The last test covers the text-escaping and
 * rounding helpers directly.
 */
package GarnoNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/** EXPORT_SALES: one Z report's invoices written to ApSales<till><sequence>.xml for the adapter. */
public class SalesExportTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Till T1 at Z number 7 with department D9, a cash and an on-account tender code, items A1
     * (tax type 0) and B2 (tax type 1), tax authority ST with account 2200, and customer C1 on
     * terms net 10, due in 10 days.
     */
    static final String ROWS = Pos.SITE
            + "INSERT INTO aptill ([till], [znum], [GlDepartment]) VALUES ('T1', 7, 'D9');\n"
            + "INSERT INTO aptndcd ([code], [Description], [type]) VALUES ('CA', 'Cash', 'C');\n"
            + "INSERT INTO aptndcd ([code], [Description], [type]) VALUES ('AR', 'On account', 'A');\n"
            + "INSERT INTO APINMS ([Item ID], [ItemName], [Item Description], [Item Tax Type], [G/L Sales Account],"
            + " [Item Type], [IsStock], [Imported]) VALUES ('A1', 'Apple', 'Apple pie', 0, '4000', 'INV', TRUE, TRUE);\n"
            + "INSERT INTO APINMS ([Item ID], [ItemName], [Item Description], [Item Tax Type], [G/L Sales Account],"
            + " [Item Type], [Imported]) VALUES ('B2', 'Bread', 'Rye bread', 1, '4100', 'INV', TRUE);\n"
            + "INSERT INTO APTXAUTH ([ID], [Name], [Rate], [GlAct]) VALUES ('ST', 'State tax', 0.08, '2200');\n"
            + "INSERT INTO CUSTOMERS ([CustomerCode], [CompanyName], [First], [Middle], [Last], [City], [PriceLevel],"
            + " [CreditLimit], [Terms], [Taxable], [notNew], [Uploaded]) VALUES ('C1', 'Acme', 'Ann', 'B', 'Lee', 'Salem',"
            + " 2, 100, 'net 10', TRUE, FALSE, FALSE);\n"
            + "INSERT INTO Terms ([Terms], [DaysUntilDue], [DiscountDays], [DiscountPercent]) VALUES ('net 10', 10, 0, 0);\n";

    @After
    public void closeWindows() {
        // Closes windows between tests so none carries over into the next test's searches.
        Windows.closeAll();
    }

    /**
     * Key is the head key that the tender and line rows point back to. The invoiced date is one
     * day after the entered date, and a null customer is written as SQL NULL.
     */
    static String invoice(int key, int invNum, String till, int sequence, String customer) {
        return "INSERT INTO apcshead ([Key], [InvNum], [ztill], [znum], [DateEntered], [DateInvoiced], [ServerId],"
                + " [CustomerCode]) VALUES (" + key + ", " + invNum + ", '" + till + "', " + sequence
                + ", #2026-12-01#, #2026-12-02#, 'S1', " + (customer == null ? "NULL" : "'" + customer + "'") + ");\n";
    }

    /**
     * tran names the invoice key the tender belongs to, and status is written as given; the tips
     * test uses status 'A'.
     */
    static String tender(int key, int tran, String code, String status, double amount) {
        return "INSERT INTO APCSTEND ([Key], [tran], [code], [Status], [Amount], [glnum], [user]) VALUES (" + key + ", "
                + tran + ", '" + code + "', '" + status + "', " + amount + ", '1010', 'bob');\n";
    }

    /**
     * Ext is quantity times price, so line(2, "B2", 3, 1.0, ...) stores 3.0. List and OrigPrice
     * copy the price, and the booleans go into the SQL as true or false.
     */
    static String line(int head, String item, double quantity, double price, boolean taxable, boolean displayOnly) {
        return "INSERT INTO APCSITEM ([HeadKey], [ItemId], [Quantity], [Price], [Ext], [txbl], [List], [OrigPrice], [User],"
                + " [TaxCode], [IType], [DisplayOnly]) VALUES (" + head + ", '" + item + "', " + quantity + ", " + price
                + ", " + (quantity * price) + ", " + taxable + ", " + price + ", " + price + ", 'bob', 'TX', 'INV', "
                + displayOnly + ");\n";
    }

    static Document xml(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    /**
     * Returns the XPath result as a string, so count() queries compare as "2" and missing nodes as
     * "".
     */
    static String at(Document document, String path) throws Exception {
        XPath xpath = XPathFactory.newInstance().newXPath();
        return xpath.evaluate(path, document);
    }

    /** Exports in this JVM, as the command does. */
    private Pos exported(String rows, String till, long sequence) throws Exception {
        // Exports without a child process, so a test gets no exit status and checks only the files
        // and the database.
        Pos pos = new Pos(temp.getRoot(), ROWS + rows, "Y");
        pos.program("9.2").exportSales(till, sequence);
        return pos;
    }

    @Test
    public void exportSalesCommandWritesTheZReportForTheAdapter() throws Exception {
        // Invoice 101 is a cash sale of taxed A1 with a 0.16 ST tax row, and 102 is on account for
        // C1. Invoice 3 has number 0 and invoice 104 is on sequence 8, so neither should appear.
        Pos pos = new Pos(temp.getRoot(), ROWS
                + invoice(1, 101, "T1", 7, null) + tender(1, 1, "CA", "", 2.16)
                + line(1, "A1", 1, 2.0, true, false) + "INSERT INTO APTAX ([Key], [TaxAuth], [Tax]) VALUES (1, 'ST', 0.16);\n"
                + invoice(2, 102, "T1", 7, "C1") + tender(2, 2, "AR", "", 3.0) + line(2, "B2", 3, 1.0, false, false)
                + invoice(3, 0, "T1", 7, null) + invoice(4, 104, "T1", 8, null), "Y");
        pos.start("9.2", "EXPORT_SALES", "T1", "7");
        assertEquals(0, pos.exit());

        Document request = xml(new File(pos.adapter, "ApRequest.xml"));
        assertEquals("IMPORT_SALES", at(request, "/Request/Action"));
        // The data file name is ApSales plus till plus sequence: T1 and 7 give ApSalesT17.xml.
        assertEquals("/ApSalesT17.xml", at(request, "/Request/DataFilePath"));
        Document sales = xml(new File(pos.adapter, "ApSalesT17.xml"));
        assertEquals("TX", at(sales, "/Sales/TaxCode"));
        // The cash account is apcscent's TenderSummaryAct and the department is aptill's
        // GlDepartment for T1.
        assertEquals("1000", at(sales, "/Sales/Invoices/CashAccount"));
        assertEquals("D9", at(sales, "/Sales/Invoices/GlDepartment"));
        assertEquals("101 102", at(sales, "concat(//Invoice[1]/InvoiceNumber, ' ', //Invoice[2]/InvoiceNumber)"));
        assertEquals("2", at(sales, "count(//Invoice)"));
        assertEquals("T1 7", at(sales, "concat(//Invoice[1]/ZTill, ' ', //Invoice[1]/ZSequence)"));
        // LineTotal 2.0 is 1 × 2.0; Description comes from the item's Item Description.
        assertEquals("A1 Apple Apple pie TAXABLE 4000 true 2.0",
                at(sales, "concat(//Invoice[1]//LineItem/Sku, ' ', //Invoice[1]//LineItem/Item, ' ',"
                        + " //Invoice[1]//LineItem/Description, ' ', //Invoice[1]//LineItem/TaxType, ' ',"
                        + " //Invoice[1]//LineItem/SalesAccount, ' ', //Invoice[1]//LineItem/Taxable, ' ',"
                        + " //Invoice[1]//LineItem/LineTotal)"));
        assertEquals("CA 2.16 false true", at(sales, "concat(//Invoice[1]//Tender/TenderCode, ' ', //Invoice[1]//Tender/Amount,"
                + " ' ', //Invoice[1]//Tender/AccountsReceivable, ' ', //Invoice[1]/Tendering/CashSale)"));
        assertEquals("ST 2200 0.16", at(sales, "concat(//Invoice[1]//Tax/TaxingAuthorityCode, ' ',"
                + " //Invoice[1]//Tax/GlAccountNumber, ' ', //Invoice[1]//Tax/Tax)"));
        // An invoice with no customer code produces no Customer element.
        assertEquals("0", at(sales, "count(//Invoice[1]/Customer)"));
        // An AR tender sets AccountsReceivable and clears CashSale; the line's quantity 3 comes
        // out as 3.0.
        assertEquals("AR true false 3.0 NONTAXABLE", at(sales, "concat(//Invoice[2]//Tender/TenderCode, ' ',"
                + " //Invoice[2]//Tender/AccountsReceivable, ' ', //Invoice[2]/Tendering/CashSale, ' ',"
                + " //Invoice[2]//LineItem/Quantity, ' ', //Invoice[2]//LineItem/TaxType)"));
        // CustomerName joins First, Middle and Last with spaces: "Ann B Lee".
        assertEquals("C1|Acme|Ann B Lee|net 10|TX|true|true", at(sales, "concat(//Customer/CustomerId, '|',"
                + " //Customer/CustomerCompanyName, '|', //Customer/CustomerName, '|', //Customer/CustomerTerms, '|',"
                + " //Customer/CustomerTaxCode, '|', //Customer/AddedByPOS, '|', //Customer/ChangedByPOS)"));
        // startsWith tolerates any time part after the date, and the actual value is the failure
        // message.
        assertTrue(at(sales, "//Invoice[2]/DateInvoiced"), at(sales, "//Invoice[2]/DateInvoiced").startsWith("2026-12-02"));
        // The due date is the invoiced date plus the 10 DaysUntilDue of terms net 10.
        assertTrue(at(sales, "//Invoice[2]/DateDue"), at(sales, "//Invoice[2]/DateDue").startsWith("2026-12-12"));
        // The export marks the customer row notNew and Uploaded in the database.
        assertEquals(Arrays.asList("true|true"), pos.rows("SELECT [notNew], [Uploaded] FROM CUSTOMERS"));
    }

    @Test
    public void tipsCreditMemosAndDisplayOnlyLines() throws Exception {
        // Tips are switched on with a GRATUITY item. Invoice 201 has a 12.0 cash tender, a -3.0
        // tender with status A, and two display-only B2 lines priced 5.0 and 0.0. Invoice 202
        // names an absent customer and sells -2 of A1.
        Pos pos = exported("UPDATE CONTROL SET [SendTips] = TRUE;\n"
                + "INSERT INTO APINMS ([Item ID], [ItemName], [Item Tax Type], [G/L Sales Account], [Item Type])"
                + " VALUES ('GRATUITY', 'Tip', 1, '2500', 'SVC');\n"
                + invoice(1, 201, "T1", 7, null) + tender(1, 1, "CA", "", 12.0) + tender(2, 1, "CA", "A", -3.0)
                + line(1, "A1", 1, 2.0, true, false) + line(1, "B2", 1, 5.0, false, true) + line(1, "B2", 1, 0.0, false, true)
                + invoice(2, 202, "T1", 7, "NOBODY") + tender(3, 2, "CA", "", -4.0) + line(2, "A1", -2, 2.0, true, false),
                "T1", 7);
        Document sales = xml(new File(pos.adapter, "ApSalesT17.xml"));
        // Of invoice 201's two tenders, the one with status A is not exported.
        assertEquals("1", at(sales, "count(//Invoice[1]//Tender)"));
        // The display-only B2 priced 5.0 stays, the 0.0 one is dropped, and GRATUITY is added as
        // the third line.
        assertEquals("A1 B2 5.0 GRATUITY", at(sales, "concat(//Invoice[1]//LineItem[1]/Sku, ' ', //Invoice[1]//LineItem[2]/Sku,"
                + " ' ', //Invoice[1]//LineItem[2]/LineTotal, ' ', //Invoice[1]//LineItem[3]/Sku)"));
        assertEquals("3", at(sales, "count(//Invoice[1]//LineItem)"));
        // The tip line totals 3.0, the size of the -3.0 status-A tender, uses GRATUITY's account
        // 2500 and carries the invoice's ServerId S1 as User.
        assertEquals("3.0 2500 S1", at(sales, "concat(//Invoice[1]//LineItem[3]/LineTotal, ' ',"
                + " //Invoice[1]//LineItem[3]/SalesAccount, ' ', //Invoice[1]//LineItem[3]/User)"));
        // Only invoice 202, with its negative quantity, is flagged as a credit memo.
        assertEquals("false true", at(sales, "concat(//Invoice[1]/CreditMemo, ' ', //Invoice[2]/CreditMemo)"));
        // A customer code absent from CUSTOMERS yields no Customer element.
        assertEquals("0", at(sales, "count(//Invoice[2]/Customer)"));
    }

    @Test
    public void resetsAreExportedUnderTheRequestedTillAndSequence() throws Exception {
        // Master till M is at Z 5, and Resets maps master sequence 5 to T2 sequence 11 and T3
        // sequence 12.
        Pos pos = exported("INSERT INTO aptill ([till], [znum]) VALUES ('M', 5);\n"
                + "INSERT INTO Resets ([MasterSequence], [Till], [Sequence]) VALUES (5, 'T2', 11);\n"
                + "INSERT INTO Resets ([MasterSequence], [Till], [Sequence]) VALUES (5, 'T3', 12);\n"
                + invoice(1, 301, "T2", 11, null) + line(1, "A1", 1, 2.0, true, false)
                + invoice(2, 302, "T3", 12, null) + line(2, "B2", 1, 1.0, false, false)
                + invoice(3, 303, "M", 5, null) + line(3, "B2", 1, 1.0, false, false),
                "M", 5);
        Document sales = xml(new File(pos.adapter, "ApSalesM5.xml"));
        // The T2 and T3 invoices are relabelled M 5; the empty third field shows there are only
        // two, so invoice 303, filed directly under M 5, is not among them.
        assertEquals("301 M 5|302 M 5|", at(sales, "concat(//Invoice[1]/InvoiceNumber, ' ', //Invoice[1]/ZTill, ' ',"
                + " //Invoice[1]/ZSequence, '|', //Invoice[2]/InvoiceNumber, ' ', //Invoice[2]/ZTill, ' ',"
                + " //Invoice[2]/ZSequence, '|', //Invoice[3]/InvoiceNumber)"));
        // Till M has no GlDepartment, and the value matches CONTROL's Class D1.
        assertEquals("D1", at(sales, "/Sales/Invoices/GlDepartment"));
    }

    /** Group G holds 3 of group H, which holds 5 of A1. */
    static final String GROUPS = "INSERT INTO APINMS ([Item ID], [ItemName], [Item Type], [isGroup]) VALUES ('G', 'Gift', 'GRP', TRUE);\n"
            + "INSERT INTO APINMS ([Item ID], [ItemName], [Item Type], [isGroup]) VALUES ('H', 'Half', 'GRP', TRUE);\n"
            + "INSERT INTO itemGroups ([MasterItem], [DetailItem], [Quantity]) VALUES ('G', 'H', 3);\n"
            + "INSERT INTO itemGroups ([MasterItem], [DetailItem], [Quantity]) VALUES ('H', 'A1', 5);\n"
            + invoice(1, 501, "T1", 7, null) + tender(1, 1, "CA", "", 20.0) + line(1, "G", 2, 10.0, true, false);

    @Test
    public void nestedGroupsAreExpandedWithTheSoldQuantity() throws Exception {
        // G sold 2, H gets 2 × 3 = 6, and A1 gets 6 × 5 = 30, with the component carrying a
        // LineTotal of 0.0.
        Pos pos = exported(GROUPS, "T1", 7);
        Document sales = xml(new File(pos.adapter, "ApSalesT17.xml"));
        assertEquals("2.0 6.0 30.0 0.0", at(sales, "concat(//LineItem[1]/Quantity, ' ', //LineItem[2]/Quantity, ' ',"
                + " //LineItem[3]/Quantity, ' ', //LineItem[3]/LineTotal)"));
    }

    @Test
    public void anUnknownItemOrGroupComponentStopsTheExportWithNoFile() throws Exception {
        // An item id missing from APINMS makes the export write neither the data file nor the
        // request.
        Pos pos = exported(invoice(1, 401, "T1", 7, null) + tender(1, 1, "CA", "", 1.0)
                + line(1, "NOPE", 1, 1.0, false, false), "T1", 7);
        assertFalse(new File(pos.adapter, "ApSalesT17.xml").exists());
        assertFalse(new File(pos.adapter, "ApRequest.xml").exists());

        // A new folder is needed because the root already holds the first test's database. Here
        // the missing item GONE sits two levels down, inside group H.
        pos = new Pos(temp.newFolder(), ROWS + GROUPS
                + "INSERT INTO itemGroups ([MasterItem], [DetailItem], [Quantity]) VALUES ('H', 'GONE', 1);\n", "Y");
        pos.program("9.2").exportSales("T1", 7);
        assertFalse(new File(pos.adapter, "ApSalesT17.xml").exists());
        assertFalse(new File(pos.adapter, "ApRequest.xml").exists());
    }

    @Test
    public void insertSpecialAndRounding() {
        GarnoNix garnoNix = new GarnoNix();
        // é becomes the character reference &#233; (code point 233), while & and < pass through
        // unescaped; null yields an empty string.
        assertEquals("Caf&#233; & <b>", garnoNix.insertSpecial("Caf\u00e9 & <b>"));
        assertEquals("", garnoNix.insertSpecial(null));
        // A delta of 0 demands exact doubles. Halves round upward, so 0.125 gives 0.13 but -0.125
        // gives -0.12; 0.0625 gives 0.063 at three places.
        assertEquals(0.13, garnoNix.roundDoubleToPennies(0.125), 0);
        assertEquals(-0.12, garnoNix.roundDoubleToPennies(-0.125), 0);
        assertEquals(0.063, garnoNix.roundDoubleToTenthsOfPennies(0.0625), 0);
        assertEquals(0.3333, garnoNix.roundDoubleToFourPlaces(0.333333), 0);
    }
}
