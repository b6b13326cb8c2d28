package com.seltenix.api.filter;

import java.io.OutputStream;

/**
 * Receives the content of a document as a stream of callbacks. Subclasses override
 * the handlers they need; the default implementations do nothing.
 */

public class ContentAccessHandler{
    // Mode and direction flags
    public static final int KVT_MODE_BOLD_ON    = 0x8001;
    /**
     * Each mode pair shares its low bits, and the ON value adds 0x8000. For example,
     * KVT_MODE_BOLD_ON 0x8001 is 0x8000 | 0x0001, while KVT_MODE_BOLD_OFF is 0x0001.
     */
    public static final int KVT_MODE_BOLD_OFF   = 0x0001;
    public static final int KVT_MODE_ITALIC_ON  = 0x8002;
    public static final int KVT_MODE_ITALIC_OFF = 0x0002;
    public static final int KVT_MODE_UNDERLINE_ON  = 0x8004;
    public static final int KVT_MODE_UNDERLINE_OFF = 0x0004;
    public static final int KVT_MODE_STRIKEOUT_ON  = 0x8008;
    public static final int KVT_MODE_STRIKEOUT_OFF = 0x0008;
    public static final int KVT_MODE_SUPER_ON      = 0x8010;
    public static final int KVT_MODE_SUPER_OFF     = 0x0010;
    public static final int KVT_MODE_SUB_ON        = 0x8020;
    public static final int KVT_MODE_SUB_OFF       = 0x0020;
    /**
     * The small-caps and all-caps pairs are the other way round: their OFF values carry 0x8000 and
     * their ON values don't. Compare against the named constant rather than testing the 0x8000
     * bit.
     */
    public static final int KVT_MODE_SMALLCAPS_ON  = 0x0040;
    public static final int KVT_MODE_SMALLCAPS_OFF = 0x8040;
    public static final int KVT_MODE_ALLCAPS_ON    = 0x0080;
    public static final int KVT_MODE_ALLCAPS_OFF   = 0x8080;
    public static final int KVT_MODE_INVISIBLE_ON  = 0x8100;
    public static final int KVT_MODE_INVISIBLE_OFF = 0x0100;
    /**
     * These right-to-left values repeat the mode values exactly; KVT_RTL_CHAR_ON and
     * KVT_MODE_BOLD_ON are both 0x8001. A number alone can't tell the two sets apart.
     */
    public static final int KVT_RTL_CHAR_ON        = 0x8001;
    public static final int KVT_RTL_CHAR_OFF       = 0x0001;
    public static final int KVT_RTL_PARA_ON        = 0x8002;
    public static final int KVT_RTL_PARA_OFF       = 0x0002;
    public static final int KVT_RTL_ROW_ON         = 0x8004;
    public static final int KVT_RTL_ROW_OFF        = 0x0004;
    public static final int KVT_RTL_DOC_ON         = 0x8008;
    public static final int KVT_RTL_DOC_OFF        = 0x0008;
    /**
     * The revision-mark groups reuse 0 and 1; KVT_RM_INFO, KVT_RM_OFF and KVT_RM_AUTHOR are all 0.
     * A single switch can't hold cases from more than one group, since the labels would clash.
     */
    public static final int KVT_RM_INFO            = 0x0000;
    public static final int KVT_RM_DELETED         = 0x0001;
    public static final int KVT_RM_INSERTED        = 0x0002;
    public static final int KVT_RM_OFF             = 0x0000;
    public static final int KVT_RM_ON              = 0x0001;
    public static final int KVT_RM_AUTHOR          = 0x0000;
    public static final int KVT_RM_DATETIME        = 0x0001;

    // Line spacing constants
    public static final int LS_SINGLE       = 0;
    public static final int LS_ONE_ONEHALF  = 1;
    public static final int LS_DOUBLE       = 2;

    // Positioning constants
    public static final int POS_STATIC              = 0;
    public static final int POS_RELATIVE            = 1;
    public static final int POS_ABSOLUTE            = 2;
    public static final int POS_FIXED               = 3;
    public static final int POS_INHERIT             = 4;

    // Position origin constants
    public static final int POSORIGIN_TOPLEFT       = 0;
    public static final int POSORIGIN_BOTTOMLEFT    = 1;

    // Constants used by the docXtrInfoHandler function
    public static final int KVT_DOC_EMBEDDEDFONT    = 0x0001;

    /**
     * This class never assigns it, so it stays null unless a subclass or other code in the package
     * sets it before anything is written.
     */
    protected OutputStream os;

    /**
     * Every handler below does nothing by default. A subclass overrides only the callbacks it
     * needs, and any event it doesn't override is dropped silently.
     */
    public void startOfBlockHandler(int blockType){
    }

    public void endOfBlockHandler(int blockType){
    }

    public void textHandler(byte[] text ){
    }

    public void paraInfoHandler(int incline, int hindent, int lineindent, int spaceAlign){
    }

    public void setTabsHandler(int tabCount, int[] pointsTab, int[] tabtype){
    }

    public void tabHandler(int token){
    }

    public void modeHandler(int spaceSet){
    }

    public void paraSpaceHandler(int aboveParaPointSize, int belowParaPointSize){
    }


    /**
     *
     * @param cellCount - cell numbers in this row
     * @param aListColumnsWidth - Column width for each cell
     * @param tableAlignment - Row alignment: top/bottom/center
     * @param margin - Row margin
     * @param spaceBtwCell - Row spacing
     * @param leftHeight - Left side line height
     * @param rightHeight - Right side line height
     * @param cellprop   - cell border and shading: lines and horizontal alignment
     *
     */

    public void rowDefnHandler(int cellCount, int[] aListColumnsWidth, int tableAlignment, int margin, int spaceBtwCell, int leftHeight, int rightHeight, int cellprop){
    }

    public void columnsHandler(int x, int[] y, int z, int i){
    }

    public void cellStartHandler(){
    }

    public void bitmapHandler(){
    }

    public void pageObjHandler(int id, int type, int x_pos, int y_pos, int width, int height){
    }

    public void noopHandler(){
    }

    public void pageBreakHandler(){

    }

    public void paraBreakHandler(){
    }

    public void lineBreakHandler(){
    }

    public void fontHandler(int size, int facef){
    }

    public void pageHandler(int left, int top, int width, int height, int facef, int size, int color, int flags, int extra){
    }

    public void hotspotHandler(int urlLen, int subdestinationLen, long urlIndex, long subdestinationIndex, int type){
    }

    public void lineSpacingHandler(int space){

    }

    public void colorHandler(int ColorIndex, long colorValue){

    }

    /**
     * This class is used to contain the output of a picture handler.
     * It should be used in the pictureHandler method.
     *
     */

    public class PictureInfo {
        /**
         * PictureInfo is an inner class, so creating one needs an enclosing handler, as in
         * handler.new PictureInfo(). All int fields start at zero and key starts at null.
         */
        public int cx;
        public int cy;
        public int flags;
        public int dummy;
        public int scaleWidth;
        public int scaleHeight;
        public int cropFromL;
        public int cropFromT;
        public int cropFromR;
        public int cropFromB;
        public int anchorHorizontal;
        public int anchorVertical;
        public int offsetX;
        public int offsetY;
        public int marginL;
        public int marginR;
        public int marginB;
        public int zOrder;
        public int wrapStyle;
        public int wrapText;
        public int hAlign;
        public int vAlign;
        public byte[] key;
    }

    /**
     * The default ignores the PictureInfo it is given and keeps no reference to it.
     */
    public void pictureHandler(PictureInfo picInfo){

    }

    public void cellMergeHandler(int row, int col, int mRows, int nCols){

    }

    public void horzRuleHandler(){

    }

    public void patternHandler(int rgbRgbForegroundVal, long rgbForegroundVal){

    }

    public void borderHandler(int border, int LineStyle){

    }

    public void headingHandler(int token){

    }

    public void listingHandler(int typeList, int whatSLST, int va, int en, int eo){

    }

    public void charsetHandler(int ch){

    }

    /**
     *
     * @param alignMode alignment mode
     * @param verticalAlign vertical alignment
     *
     */
    public void styleHandler(int alignMode, int verticalAlign){

    }

    public void bidirectionalTextHandler(int RLow){

    }

    public void localeHandler(int language){

    }

    public void zoneHandler(int ID, byte[] array){

    }

    public void positionHandler(int ID, int origArg, int left, int top, int width, int height){

    }

    public void autoDetectHandler(int ID, int anObj, long extXObj, long extYObj){

    }

    public void metaDataHandler(int ID, byte[] metaname, byte[] word){

    }

    public void byteOrderHandler(int byteOrder){

    }

    public void paraSpaceAutoHandler(int aboveParaPointSize, int belowParaPointSize){
    }

    public void attachmentHandler(int attachmentID){
    }

    public void tocPrintImageHandler(int token, int tocTypeImg, int tocTypeVal, byte[] tocPrintImgKey){
    }

    public void streamHandler(byte[] strKey){
    }

    public void revisionMarkHandler(int revType, int revFlag, int revDatetime, byte[] author){
    }

    /**
     * Reports extra document information.
     *
     * @param extraInfoFlag is a KVT_DOC_XXX flag describing the attribute.
     */
    public void docXtrInfoHandler(int extraInfoFlag){
    }

     /**
     * Indicates the percent of the document embedded fonts used.
     *
     * @param percent is percent of the document using embedded fonts.
     * @param postscriptFlag non-zero if the embedded fonts are postscripted.
     */
    public void percentEmbeddedFontHandler(int percent, int postscriptFlag){
    }

     /**
     * Indicates a token that is unknown to the filter.
     *
     * @param token of the op-code
     * @param data the associated data, if any.
     */
    public void unknownTokenHandler(int token, byte[] data){
    }

}
