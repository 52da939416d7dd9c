/*
 * Checks the export of items created at the POS. Each test builds a database through Pos from ROWS
 * plus its own rows. It then runs the export either as a child JVM command (start/exit) or in this
 * JVM through program(...).exportNewItems(). The outputs are read from the adapter folder with
 * SalesExportTest's xml and at helpers. Windows are closed after each test so a message window
 * left by one run cannot be found by the next.
 */
package GarnoNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/** EXPORT_ITEMS: items made at the POS written to ApItemsExport.xml for the adapter. */
public class ItemsExportTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Site rows plus one item already marked Imported, which the export must skip, so ROWS alone
     * leaves nothing to send.
     */
    static final String ROWS = Pos.SITE
            + "INSERT INTO APINMS ([Item ID], [ItemName], [Item Description], [Sales Price 1], [Item Tax Type],"
            + " [G/L Sales Account], [Item Type], [Imported]) VALUES ('OLD', 'Old', 'From accounting', 1, 0, '4000', 'INV', TRUE);\n";

    @After
    public void closeWindows() {
        // The in-process export shows its message in a window, and Windows.find would otherwise
        // see windows left over from earlier tests.
        Windows.closeAll();
    }

    @Test
    public void exportItemsCommandSendsTheItemsNotYetImported() throws Exception {
        // Two items not yet imported: W1 has a blank Item Description, a padded sales account and
        // the Scale and NoDiscount flags set; S1 has tax type 1, no sales account and Serialized
        // set.
        Pos pos = new Pos(temp.getRoot(), ROWS
                + "INSERT INTO APINMS ([Item ID], [ItemName], [Item Description], [Description for Sales], [Sales Price 1],"
                + " [Item Tax Type], [G/L Sales Account], [Item Type], [Scale], [NoDiscount], [Serialized], [Imported])"
                + " VALUES ('W1', 'Cheese', ' ', 'Cheese by weight', 9.5, 0, ' 4010 ', 'INV', TRUE, TRUE, FALSE, FALSE);\n"
                + "INSERT INTO APINMS ([Item ID], [ItemName], [Item Description], [Sales Price 1], [Item Tax Type],"
                + " [Item Type], [Serialized], [Imported]) VALUES ('S1', 'Radio', 'Radio', 20, 1, 'INV/S', TRUE, FALSE);\n",
                "Y");
        // Runs version 9.2 as a separate process; exit waits up to 120 seconds and fails the test
        // with the captured output if it hangs.
        pos.start("9.2", "EXPORT_ITEMS");
        assertEquals(0, pos.exit());

        Document request = SalesExportTest.xml(new File(pos.adapter, "ApRequest.xml"));
        assertEquals("IMPORT_ITEMS /ApItemsExport.xml",
                SalesExportTest.at(request, "concat(/Request/Action, ' ', /Request/DataFilePath)"));
        Document items = SalesExportTest.xml(new File(pos.adapter, "ApItemsExport.xml"));
        // All exported items sit in one Invoice carrying number 0, till NoTill and sequence 0.
        assertEquals("1", SalesExportTest.at(items, "count(//Invoice)"));
        assertEquals("0 NoTill 0", SalesExportTest.at(items, "concat(//InvoiceNumber, ' ', //ZTill, ' ', //ZSequence)"));
        // Only W1 and S1 are present; OLD is Imported and left out.
        assertEquals("2", SalesExportTest.at(items, "count(//LineItem)"));
        // Description falls back to Description for Sales when Item Description is blank, the
        // account ' 4010 ' comes out trimmed, tax type 0 maps to TAXABLE, and the stored INV type
        // is expected as INV/#/D with Scale and NoDiscount set.
        assertEquals("W1|Cheese|Cheese by weight|9.5|0.0|TAXABLE|true|4010|INV/#/D",
                SalesExportTest.at(items, "concat(//LineItem[Sku='W1']/Sku, '|', //LineItem[Sku='W1']/Item, '|',"
                        + " //LineItem[Sku='W1']/Description, '|', //LineItem[Sku='W1']/Price, '|',"
                        + " //LineItem[Sku='W1']/Quantity, '|', //LineItem[Sku='W1']/TaxType, '|',"
                        + " //LineItem[Sku='W1']/Taxable, '|', //LineItem[Sku='W1']/SalesAccount, '|',"
                        + " //LineItem[Sku='W1']/ItemType)"));
        // Tax type 1 maps to NONTAXABLE, INV/S passes through, and an unset sales account produces
        // no SalesAccount element at all.
        assertEquals("NONTAXABLE|INV/S|0", SalesExportTest.at(items, "concat(//LineItem[Sku='S1']/TaxType, '|',"
                + " //LineItem[Sku='S1']/ItemType, '|', count(//LineItem[Sku='S1']/SalesAccount))"));
    }

    @Test
    public void nothingToExportWritesNothing() throws Exception {
        Pos pos = new Pos(temp.getRoot(), ROWS, "Y");
        pos.program("9.2").exportNewItems();
        // With nothing to export, the message appears in a text area and neither file is written.
        assertTrue(Windows.find(JTextArea.class).get(0).getText().contains("No records found to export"));
        assertFalse(new File(pos.adapter, "ApItemsExport.xml").exists());
        assertFalse(new File(pos.adapter, "ApRequest.xml").exists());
    }

    @Test
    public void aLogFileThatCannotBeOpenedStopsNothing() throws Exception {
        Pos pos = new Pos(temp.getRoot(), ROWS, "Y");
        // A directory with the log file's name keeps the log from being opened as a file; the run
        // must still finish with status 0.
        assertTrue(new File(pos.workDir, "garnoNixLog.xml").mkdir());
        pos.start("9.2", "EXPORT_ITEMS");
        assertEquals(0, pos.exit());
        // out.txt holds the child's combined stdout and stderr, so the message is checked there
        // instead of in a window.
        assertTrue(Pos.read(new File(pos.workDir, "out.txt")).contains("No records found to export"));
    }
}
