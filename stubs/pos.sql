-- Stand-in for the point-of-sale system's database: the tables and columns that GarnoNix reads and
-- writes, names spelled as the program spells them. Run it with pos.PosDatabase (see README).
CREATE TABLE CONTROL ([Site] TEXT(50), [Class] TEXT(50), [SendTips] YESNO, [itemsVersion] LONG);
CREATE TABLE apcscent ([SerialNo] TEXT(20), [TaxCode] TEXT(20), [TenderSummaryAct] TEXT(30));
CREATE TABLE aptndcd ([code] TEXT(10), [Description] TEXT(50), [type] TEXT(1));
CREATE TABLE APINMS ([Item ID] TEXT(20), [ItemName] TEXT(50), [Item Description] TEXT(160),
  [Description for Sales] TEXT(160), [Unit of Measure] TEXT(20), [Location] TEXT(30),
  [Sales Price 1] DOUBLE, [Sales Price 2] DOUBLE, [Sales Price 3] DOUBLE, [Sales Price 4] DOUBLE,
  [Sales Price 5] DOUBLE, [Item Tax Type] LONG, [Item Type] TEXT(20), [G/L Sales Account] TEXT(30),
  [G/L Inventory Account] TEXT(30), [G/L COGS/Salary Acct] TEXT(30), [Scale] YESNO,
  [ChoiceGroup] TEXT(30), [Cost] DOUBLE, [Serialized] YESNO, [NoDiscount] YESNO, [VatTaxCode] TEXT(10),
  [changed] YESNO, [Updated] DATETIME, [OnHand] LONG, [IsStock] YESNO, [Imported] YESNO,
  [isGroup] YESNO, [MasterItem] TEXT(20));
CREATE TABLE itemGroups ([MasterItem] TEXT(20), [DetailItem] TEXT(20), [Quantity] DOUBLE, [Print] YESNO);
CREATE TABLE UnitOfMeasure ([ItemCode] TEXT(20), [StockItem] TEXT(50), [Quantity] DOUBLE);
CREATE TABLE aptill ([till] TEXT(10), [znum] LONG, [GlDepartment] TEXT(30));
CREATE TABLE Resets ([MasterSequence] LONG, [Till] TEXT(10), [Sequence] LONG, [Station] TEXT(30));
CREATE TABLE apcshead ([Key] LONG, [InvNum] LONG, [ztill] TEXT(10), [znum] LONG, [DateEntered] DATETIME,
  [DateInvoiced] DATETIME, [ServerId] TEXT(20), [CustomerCode] TEXT(20));
CREATE TABLE APCSTEND ([Key] LONG, [tran] LONG, [code] TEXT(10), [Status] TEXT(1), [Amount] DOUBLE,
  [glnum] TEXT(30), [user] TEXT(20));
CREATE TABLE APCSITEM ([HeadKey] LONG, [ItemId] TEXT(20), [Quantity] DOUBLE, [Price] DOUBLE, [Ext] DOUBLE,
  [txbl] YESNO, [List] DOUBLE, [ChgPri] TEXT(20), [OrigPrice] DOUBLE, [User] TEXT(20), [TaxCode] TEXT(10),
  [vatTax] DOUBLE, [vatTax2] DOUBLE, [serialNumber] TEXT(30), [IType] TEXT(20), [DisplayOnly] YESNO);
CREATE TABLE APTAX ([Key] LONG, [TaxAuth] TEXT(20), [Tax] DOUBLE);
CREATE TABLE APTXAUTH ([ID] TEXT(20), [Name] TEXT(160), [Rate] DOUBLE, [GlAct] TEXT(30));
CREATE TABLE CUSTOMERS ([CustomerCode] TEXT(20), [CompanyName] TEXT(50), [Contact] TEXT(50),
  [First] TEXT(30), [Middle] TEXT(30), [Last] TEXT(30), [BillTo1] TEXT(50), [BillTo2] TEXT(50),
  [BillTo3] TEXT(80), [City] TEXT(30), [State] TEXT(20), [PostCode] TEXT(20), [Country] TEXT(30),
  [Type] TEXT(20), [Phone] TEXT(30), [Fax] TEXT(30), [Email] TEXT(80), [PriceLevel] LONG,
  [CreditLimit] DOUBLE, [Terms] TEXT(50), [Taxable] YESNO, [TaxCode] TEXT(20), [Balance] DOUBLE,
  [notNew] YESNO, [Uploaded] YESNO);
CREATE TABLE Terms ([Terms] TEXT(50), [DaysUntilDue] LONG, [DiscountDays] LONG, [DiscountPercent] DOUBLE);
CREATE TABLE CustomerDiscounts ([CustomerCode] TEXT(20), [Item] TEXT(20));
CREATE TABLE VatCode ([Code] TEXT(10), [Description] TEXT(160), [Rate] DOUBLE, [Rate2] DOUBLE, [isPiggyback] YESNO);
CREATE TABLE Stations ([Name] TEXT(30), [Path] TEXT(255));
