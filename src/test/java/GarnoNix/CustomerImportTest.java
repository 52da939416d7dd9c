/*
 * Tests that the customer import fills CUSTOMERS, Terms and CustomerDiscounts from an ARCustomers
 * XML document. Each test seeds a database with ROWS through Pos and builds the XML with
 * customer() and customers(). It then runs the import, either by starting the IMPORT_CUSTOMERS
 * command and answering its request, or by calling importCustomers directly. Rows are read back as
 * "|"-joined strings and compared in key order, and any open windows are closed after each test.
 */
package GarnoNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** IMPORT_CUSTOMERS: the adapter's ApCustomers.xml imported into CUSTOMERS, TERMS, CustomerDiscounts. */
public class CustomerImportTest {

    /**
     * Each test gets an empty folder that is passed to Pos as its root; JUnit deletes it
     * afterwards, so no database or adapter file carries over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Seeds customer OLD at price level 3 with terms 'net 15', taxable, balance 50, one discount
     * DISC5, and a 'net 30' term with 31 due days. The tests check that this existing 'net 30' row
     * keeps its 31 days when a customer sends net 30.
     */
    static final String ROWS = Pos.SITE
            + "INSERT INTO CUSTOMERS ([CustomerCode], [CompanyName], [PriceLevel], [Terms], [Taxable], [Balance])"
            + " VALUES ('OLD', 'Old Co', 3, 'net 15', TRUE, 50);\n"
            + "INSERT INTO CustomerDiscounts ([CustomerCode], [Item]) VALUES ('OLD', 'DISC5');\n"
            + "INSERT INTO Terms ([Terms], [DaysUntilDue], [DiscountDays], [DiscountPercent]) VALUES ('net 30', 31, 0, 0);\n";

    @After
    public void closeWindows() {
        // Runs after every test, including failed ones, so windows opened by one test cannot
        // affect the next.
        Windows.closeAll();
    }

    /** One Customer element: the given Name=value children in the schema's order, required ones defaulted. */
    static String customer(String... fields) {
        // The space-separated list fixes the order of the children. The defaults cover the numeric
        // and boolean children, so customer("CustomerId=C") still carries zero discount and due
        // days and Taxable=true.
        return Pos.element("Customer", "CustomerId CustomerDiscountItem CustomerTermsDescription"
                + " CustomerDiscountPercent CustomerDiscountDays CustomerDueDays CustomerName CustomerContact"
                + " CustomerAddress1 CustomerAddress2 CustomerCity CustomerState CustomerZip CustomerCountry CustomerType"
                + " CustomerPhone CustomerFax CustomerFirstName CustomerMiddleName CustomerLastName CustomerEmail"
                + " CustomerTaxCode CustomerPriceLevel CustomerCreditLimit CustomerBalance Taxable",
                new String[] {"CustomerDiscountPercent=0", "CustomerDiscountDays=0", "CustomerDueDays=0",
                    "CustomerBalance=0", "Taxable=true"}, fields);
    }

    /**
     * Wraps the given Customer elements in the ARCustomers/Customers root after an XML
     * declaration; with no arguments it yields an empty Customers list.
     */
    static String customers(String... customers) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ARCustomers><Customers>\n");
        for (String customer : customers) {
            xml.append(customer);
        }
        return xml.append("</Customers></ARCustomers>\n").toString();
    }

    /** Imports the customers in this JVM, as the command does once ApCustomers.xml has come. */
    private Pos imported(String... customers) throws Exception {
        Pos pos = new Pos(temp.getRoot(), ROWS, "Y");
        File file = new File(pos.adapter, "ApCustomers.xml");
        Pos.write(file, customers(customers));
        // Calls the import straight on the 9.2 program, skipping the request-and-answer exchange
        // that the command test covers.
        pos.program("9.2").importCustomers(file.getPath());
        return pos;
    }

    @Test
    public void importCustomersCommandImportsTheAdaptersCustomers() throws Exception {
        Pos pos = new Pos(temp.getRoot(), ROWS, "Y");
        pos.start("9.2", "IMPORT_CUSTOMERS");
        // Supplies ApCustomers.xml as the adapter's reply and returns the request the program
        // wrote, which is checked below.
        String request = pos.answer("ApCustomers.xml", customers(
                customer("CustomerId=NEW", "CustomerDiscountItem=DISC2", "CustomerDiscountPercent=2",
                        "CustomerDiscountDays=10", "CustomerDueDays=30", "CustomerName=New Co",
                        "CustomerCity=Springfield", "CustomerState=IL", "CustomerZip=62701",
                        "CustomerPriceLevel=2", "CustomerCreditLimit=500", "CustomerBalance=12.5"),
                customer("CustomerId=OLD", "CustomerDiscountItem=DISC9", "CustomerTermsDescription=net 15", "CustomerDueDays=15",
                        "CustomerName=Old Company", "CustomerCity=Portland", "CustomerState=OR",
                        "CustomerBalance=75")));
        assertEquals(0, pos.exit());

        assertTrue(request, request.contains("<Action>EXPORT_CUSTOMERS</Action>"));
        // NEW's terms are built as percent, discount days and due days: 2, 10, 30 gives "2% 10 net
        // 30". BillTo3 is city, comma, state, two spaces and zip, so OLD's empty zip leaves
        // trailing spaces. OLD sent no price level and keeps its stored 3.
        assertEquals(Arrays.asList(
                "NEW|New Co|Springfield, IL  62701|2|500.0|2% 10 net 30|true|12.5|true|true",
                "OLD|Old Company|Portland, OR   |3|0.0|net 15|true|75.0|true|true"),
                pos.rows("SELECT [CustomerCode], [CompanyName], [BillTo3], [PriceLevel], [CreditLimit], [Terms],"
                        + " [Taxable], [Balance], [notNew], [Uploaded] FROM CUSTOMERS ORDER BY [CustomerCode]"));
        // Two Terms rows are added from the customers' own figures: 30/10/2.0 and net 15 with 15
        // days. The seeded 'net 30' row stays at 31.
        assertEquals(Arrays.asList("2% 10 net 30|30|10|2.0", "net 15|15|0|0.0", "net 30|31|0|0.0"),
                pos.rows("SELECT [Terms], [DaysUntilDue], [DiscountDays], [DiscountPercent] FROM Terms ORDER BY [Terms]"));
        // OLD's DISC5 is replaced by the DISC9 it sent rather than kept beside it.
        assertEquals(Arrays.asList("NEW|DISC2", "OLD|DISC9"),
                pos.rows("SELECT [CustomerCode], [Item] FROM CustomerDiscounts ORDER BY [CustomerCode]"));
    }

    @Test
    public void termsTextIsBuiltWhenNoneIsSentAndExistingTermsAreKept() throws Exception {
        // A's terms show a fractional percent as "1.5%". B has no discount, so its terms are only
        // "net 30"; that name matches the seeded Terms row, which keeps 31 days. C sends all
        // zeros, gets empty terms and adds no Terms row.
        Pos pos = imported(
                customer("CustomerId=A", "CustomerDiscountPercent=1.5", "CustomerDiscountDays=10", "CustomerDueDays=45"),
                customer("CustomerId=B", "CustomerDueDays=30"),
                customer("CustomerId=C"));
        assertEquals(Arrays.asList("A|1.5% 10 net 45", "B|net 30", "C|"),
                pos.rows("SELECT [CustomerCode], [Terms] FROM CUSTOMERS WHERE [CustomerCode] <> 'OLD' ORDER BY [CustomerCode]"));
        assertEquals(Arrays.asList("1.5% 10 net 45|45", "net 30|31"),
                pos.rows("SELECT [Terms], [DaysUntilDue] FROM Terms ORDER BY [Terms]"));
    }

    @Test
    public void priceLevelZeroKeepsTheStoredLevelOrGivesOne() throws Exception {
        Pos pos = imported(
                customer("CustomerId=OLD", "CustomerPriceLevel=0", "Taxable=false"),
                customer("CustomerId=NEW", "CustomerPriceLevel=0"));
        // A price level of 0 leaves OLD's stored 3 and gives the new customer 1; OLD's
        // Taxable=false still overwrites its stored TRUE.
        assertEquals(Arrays.asList("NEW|1|true", "OLD|3|false"),
                pos.rows("SELECT [CustomerCode], [PriceLevel], [Taxable] FROM CUSTOMERS ORDER BY [CustomerCode]"));
    }

    @Test
    public void translateSpecialDecodesEntities() {
        GarnoNix garnoNix = new GarnoNix();
        assertEquals("A&B <x> 'q' \"d\"", garnoNix.translateSpecial("A&amp;B &lt;x&gt; &apos;q&apos; &quot;d&quot;"));
        // Entities are decoded in one pass, so "&amp;lt;" becomes "&lt;" and not "<".
        assertEquals("&lt;", garnoNix.translateSpecial("&amp;lt;"));
        // Numeric character references become their Unicode characters: 233 gives é, 252 gives ü.
        assertEquals("Caf\u00e9 \u00fc\u00e9", garnoNix.translateSpecial("Caf&#233; &#252;&#233;"));
        assertEquals("", garnoNix.translateSpecial(null));
    }
}
