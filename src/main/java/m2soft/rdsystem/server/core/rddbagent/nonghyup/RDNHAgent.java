package m2soft.rdsystem.server.core.rddbagent.nonghyup;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.URLData;
import m2soft.rdsystem.server.core.rddbagent.util.XmlPropertyManager;

public class RDNHAgent {
    boolean iencodingFlag=false;
    /**
     * When true, writeData sends the escaped data through RDUtil.toEncodeBytes rather than
     * printing the text.
     */
    boolean encodingFlag=false;
    RDHttpRequest req;
    RDHttpResponse res;
    RDOutputStream out = null;
    /**
     * Stays -1 until checkServiceType parses the parameter; getParameters and process act only on
     * 162, 163 and 164.
     */
    int opcode = -1;
    public static boolean debug=false;
    // 요청 들어온 서비스
    String service;
    // 메시지 ID
    String msg_id;
    // 전송형태
    String tran_type;
    // Biz ID
    String biz_id;
    // 전송내용
    String msg_data;
    // 전송채널
    String msg_channel;
    /**
     * Read by process from the properties keys <service>.list_url and <service>.service_url;
     * opcodes 162 and 163 query listUrl, and 164 queries serviceUrl.
     */
    String listUrl;
    String serviceUrl;
    /**
     * Fixed sample replies sent instead of fetched data when debug is set: testData1 for opcode
     * 162, testData2 followed by testData3 for 163, and testData4 for 164.
     */
    String testData1="<?xml version=\"1.0\" encoding=\"euc-kr\"?><root><msg_id>MEB0003</msg_id><msg_id>MCM0003</msg_id><msg_id>MERROR</msg_id><msg_id>MEB0001</msg_id><msg_id>MCM0001</msg_id><msg_id>MCM0002</msg_id><msg_id>MEB0002</msg_id><msg_id>MCM0004</msg_id><msg_id>M585300</msg_id></root>";
    String testData2="<?xml version=\"1.0\" encoding=\"euc-kr\"?><mbr.message-definition><mbr.message-set>FlatRQMsgSet</mbr.message-set><mbr.name>MCM0002</mbr.name><mbr.description><![CDATA[우편번호 검색]]></mbr.description><mbr.timestamp>1090542159736</mbr.timestamp><mbr.message-parser><mbr.parser-type>null</mbr.parser-type></mbr.message-parser><mbr.body-parser><mbr.parser-type>null</mbr.parser-type></mbr.body-parser><mbr.indicator-id></mbr.indicator-id><mbr.field><mbr.field-name>ZC_0001</mbr.field-name><mbr.description><![CDATA[조회구분 코드]]></mbr.description><mbr.data-type>string</mbr.data-type><mbr.parser-type>fixed-length</mbr.parser-type><mbr.parser-attr><mbr.attr-name>length</mbr.attr-name><mbr.attr-value>1</mbr.attr-value></mbr.parser-attr></mbr.field><mbr.field><mbr.field-name>ZC_0002</mbr.field-name><mbr.description><![CDATA[조회대상]]></mbr.description><mbr.data-type>string</mbr.data-type><mbr.parser-type>fixed-length</mbr.parser-type><mbr.parser-attr><mbr.attr-name>length</mbr.attr-name><mbr.attr-value>50</mbr.attr-value></mbr.parser-attr></mbr.field></mbr.message-definition>";
    String testData3="<?xml version=\"1.0\" encoding=\"euc-kr\"?><mbr.message-definition><mbr.message-set>FlatRSMsgSet</mbr.message-set><mbr.name>MCM0002</mbr.name><mbr.description><![CDATA[우편번호 검색]]></mbr.description><mbr.timestamp>1090287463157</mbr.timestamp><mbr.message-parser><mbr.parser-type>null</mbr.parser-type></mbr.message-parser><mbr.body-parser><mbr.parser-type>null</mbr.parser-type></mbr.body-parser><mbr.indicator-id></mbr.indicator-id><mbr.field><mbr.field-name>ZC_0003</mbr.field-name><mbr.description><![CDATA[우편번호 내역]]></mbr.description><mbr.data-type>string</mbr.data-type><mbr.repetition>-1</mbr.repetition><mbr.is-composite>true</mbr.is-composite><mbr.parser-type>null</mbr.parser-type></mbr.field><mbr.field><mbr.field-name>ZC_0101</mbr.field-name><mbr.description><![CDATA[우편번호]]></mbr.description><mbr.data-type>string</mbr.data-type><mbr.ref>ZC_0003</mbr.ref><mbr.parser-type>fixed-length</mbr.parser-type><mbr.parser-attr><mbr.attr-name>length</mbr.attr-name><mbr.attr-value>6</mbr.attr-value></mbr.parser-attr></mbr.field><mbr.field><mbr.field-name>ZC_0102</mbr.field-name><mbr.description><![CDATA[지번]]></mbr.description><mbr.data-type>string</mbr.data-type><mbr.ref>ZC_0003</mbr.ref><mbr.parser-type>fixed-length</mbr.parser-type><mbr.parser-attr><mbr.attr-name>length</mbr.attr-name><mbr.attr-value>5</mbr.attr-value></mbr.parser-attr></mbr.field><mbr.field><mbr.field-name>ZC_0103</mbr.field-name><mbr.description><![CDATA[시도]]></mbr.description><mbr.data-type>string</mbr.data-type><mbr.ref>ZC_0003</mbr.ref><mbr.parser-type>fixed-length</mbr.parser-type><mbr.parser-attr><mbr.attr-name>length</mbr.attr-name><mbr.attr-value>12</mbr.attr-value></mbr.parser-attr></mbr.field><mbr.field><mbr.field-name>ZC_0104</mbr.field-name><mbr.description><![CDATA[구군]]></mbr.description><mbr.data-type>string</mbr.data-type><mbr.ref>ZC_0003</mbr.ref><mbr.parser-type>fixed-length</mbr.parser-type><mbr.parser-attr><mbr.attr-name>length</mbr.attr-name><mbr.attr-value>12</mbr.attr-value></mbr.parser-attr></mbr.field><mbr.field><mbr.field-name>ZC_0105</mbr.field-name><mbr.description><![CDATA[동]]></mbr.description><mbr.data-type>string</mbr.data-type><mbr.ref>ZC_0003</mbr.ref><mbr.parser-type>fixed-length</mbr.parser-type><mbr.parser-attr><mbr.attr-name>length</mbr.attr-name><mbr.attr-value>30</mbr.attr-value></mbr.parser-attr></mbr.field><mbr.field><mbr.field-name>ZC_0106</mbr.field-name><mbr.description><![CDATA[리]]></mbr.description><mbr.data-type>string</mbr.data-type><mbr.ref>ZC_0003</mbr.ref><mbr.parser-type>fixed-length</mbr.parser-type><mbr.parser-attr><mbr.attr-name>length</mbr.attr-name><mbr.attr-value>50</mbr.attr-value></mbr.parser-attr></mbr.field><mbr.field><mbr.field-name>ZC_0107</mbr.field-name><mbr.description><![CDATA[번지]]></mbr.description><mbr.data-type>string</mbr.data-type><mbr.ref>ZC_0003</mbr.ref><mbr.parser-type>fixed-length</mbr.parser-type><mbr.parser-attr><mbr.attr-name>length</mbr.attr-name><mbr.attr-value>50</mbr.attr-value></mbr.parser-attr></mbr.field></mbr.message-definition>";
    String testData4="<?xml version=\"1.0\" encoding=\"euc-kr\"?><MCM0002><Header><TrnCod>CM0002</TrnCod><TxtTyp>111</TxtTyp><SvcCod>2222</SvcCod><SrlTrnYn>3</SrlTrnYn><TxtSndDat>444444</TxtSndDat><TxtSndTim>555555</TxtSndTim><SvcNam>CM0002</SvcNam><SesInf>6666</SesInf><SubMdiGbn>77</SubMdiGbn><OutMdiGbn>8</OutMdiGbn><ResCod>0000</ResCod><AgnInpCod>00</AgnInpCod><ActGbn>1</ActGbn><Dmy>******************</Dmy></Header><Body><ZC_0003><ZC_0101>135080</ZC_0101><ZC_0102>00457</ZC_0102><ZC_0103>서울        </ZC_0103><ZC_0104>강남구      </ZC_0104><ZC_0105>역삼동                        </ZC_0105><ZC_0106>                                                  </ZC_0106><ZC_0107>                                                  </ZC_0107></ZC_0003></Body></MCM0002>";

    
        /**
         * Answering the client happens inside construction, so building the object is the whole
         * request.
         */
        public RDNHAgent(RDOutputStream out, RDHttpResponse res,RDHttpRequest req,boolean iencoding,boolean encoding)throws Exception {
            
            this.iencodingFlag = iencoding;
            this.encodingFlag = encoding;
            this.req = req;
            this.res = res;
            this.out = out;
            requestService();
        }
        
        /**
         * Because && short-circuits, getParameters runs only after a valid opcode, and process
         * only after the parameters pass. Any exception is printed and swallowed, so the
         * constructor's caller never sees it.
         */
        private void requestService()throws Exception{
            try {
            if(checkServiceType()&&getParameters()) {
                process();
            }
            }catch(Exception e) {
            e.printStackTrace();
            }
        }

// opcode 확인
    private boolean checkServiceType() throws Exception {
        String stropcode = req.getParameter("opcode");
        if(debug){
        System.out.println("opcode=   "+stropcode);
        }
        // A missing or empty opcode and a non-numeric one such as "abc", which throws
        // NumberFormatException, both produce the same 0|Invalid opcode! line.
        if(stropcode==null || stropcode.equals("")) {
            out.println("0|Invalid opcode!");
        return false;
        }
        try {
        opcode = Integer.parseInt(stropcode);
        }catch(NumberFormatException e) {
        out.println("0|Invalid opcode!");
        return false;
        }
        return true;
    }

    /**
     * Each case fills the fields its opcode uses and rejects the first missing one with a 0| line.
     * An unknown opcode passes with no field set, so process then builds property keys from a null
     * service, such as "null.list_url".
     */
    private boolean getParameters() throws Exception {
        switch(opcode) {
            case 162:{
                // 서비스 정보
                service = req.getParameter("service");
                // 메시지ID
                msg_id = req.getParameter("msg_id");
                // 전송 형태
                tran_type = req.getParameter("tran_type");
                // Biz ID
                biz_id = req.getParameter("biz_id");
                if(service==null||service.equals("")) {
                    out.println("0|Invalid Service name!");
                    return false;
                }

                // For opcode 162 msg_id is optional and defaults to *, which enc leaves unchanged
                // in the query string; opcode 163 requires msg_id.
                if(msg_id==null||msg_id.equals("")) {
                    msg_id ="*";
                }

                if(tran_type==null||tran_type.equals("")) {
                    out.println("0|Invalid transmission type!");
                    return false;
                }

                if(biz_id==null||biz_id.equals("")) {
                    out.println("0|Invalid biz ID!");
                    return false;
                }
                break;
            }
            case 163:{
                // 서비스 정보
                service = req.getParameter("service");
                // 메시지ID
                msg_id = req.getParameter("msg_id");
                // 전송 형태
                tran_type = req.getParameter("tran_type");
                // Biz ID
                biz_id = req.getParameter("biz_id");
                if(service==null||service.equals("")) {
                    out.println("0|Invalid Service name!");
                    return false;
                }

                if(msg_id==null||msg_id.equals("")) {
                    out.println("0|Invalid Message ID!");
                    return false;
                }

                if(tran_type==null||tran_type.equals("")) {
                    out.println("0|Invalid transmission type!");
                    return false;
                }

                if(biz_id==null||biz_id.equals("")) {
                    out.println("0|Invalid biz ID!");
                    return false;
                }
                break;
            }
            case 164:{
                // 서비스 정보
                service = req.getParameter("service");
                // 전송 내용
                msg_data = req.getParameter("msg_data");
                // 전송 채널
                msg_channel = req.getParameter("msg_channel");
                if(service==null||service.equals("")) {
                    out.println("0|Invalid Service name!");
                    return false;
                }

                if(msg_data==null||msg_data.equals("")) {
                    out.println("0|Invalid Message data!");
                    return false;
                }

                if(msg_channel==null||msg_channel.equals("")) {
                    out.println("0|Invalid Message channel!");
                    return false;
                }
                break;
            }
            default:{
                break;
            }
        }
        return true;
    }


    private void process() throws Exception {
        XmlPropertyManager xp = null;
        // The property manager is initialised on first use from RDUtil.getXmlPropPath(); if that
        // throws, the error text goes out as a 0| line.
        xp = XmlPropertyManager.getInstance();
        if(xp==null){
            try{
                XmlPropertyManager.init(RDUtil.getXmlPropPath());
            }catch(Exception ex){
                out.println("0|"+ex.toString());
                return;
            }
            xp = XmlPropertyManager.getInstance();
        }
        listUrl = xp.getProperty(service+".list_url");
        serviceUrl = xp.getProperty(service+".service_url");
        // Both URLs must be set for the service, even though each opcode queries only one of them.
        if(listUrl==null||serviceUrl==null||listUrl.equals("")||serviceUrl.equals("")){
          out.println("0|Check xml.properties file!");
          return;
        }
        URLData url = new URLData();
        String data1=null;
        String data2=null;
        // With debug set, no URL is contacted; the sample strings go out in the same 1|1008|0
        // framing the real path uses.
        if(debug) {
            switch(opcode) {
                case 162:{
                    out.println("1|1008|0");
                    writeData(testData1);
                    out.println("");
                    break;
                }
                case 163:{
                    out.println("1|1008|0");
                    writeData(testData2+testData3);
                    out.println("");
                    break;
                }
                case 164:{
                    out.println("1|1008|0");
                    writeData(testData4);
                    out.println("");
                    break;
                }
                default : break;
            }
            return;
        }
        try  {
            switch(opcode) {
                case 162:{
                    
                    // Values are URL-encoded before being appended. The header line is written
                    // only after the fetch returns, so a failed fetch leaves just the 0| line from
                    // the catch below.
                    data1 = url.getUTF(listUrl+"?msg_id="+enc(msg_id)+"&tran_type="+enc(tran_type)+"&biz_id="+enc(biz_id));
                    // replaceAll changes every case-insensitive utf-8 in the reply, not only the
                    // XML declaration; encoding="UTF-8" becomes encoding="euc-kr".
                    if(data1.toLowerCase().indexOf("utf-8")>=0){
                        data1 = data1.replaceAll("(?i)utf-8","euc-kr");
                    }
                    out.println("1|1008|0");
                    writeData(data1);
                    out.println("");
                    break;
                }
                case 163:{
                    // The same list URL is fetched twice, with msg_type=RQ and then RS, and the
                    // two replies are written back to back as one data block.
                    data1 = url.getUTF(listUrl+"?msg_id="+enc(msg_id)+"&tran_type="+enc(tran_type)+"&biz_id="+enc(biz_id)+"&msg_type=RQ");
                    data2 = url.getUTF(listUrl+"?msg_id="+enc(msg_id)+"&tran_type="+enc(tran_type)+"&biz_id="+enc(biz_id)+"&msg_type=RS");
                    if(data1.toLowerCase().indexOf("utf-8")>=0){
                        data1 = data1.replaceAll("(?i)utf-8","euc-kr");
                    }
                    if(data2.toLowerCase().indexOf("utf-8")>=0){
                        data2 = data2.replaceAll("(?i)utf-8","euc-kr");
                    }
                    out.println("1|1008|0");
                    writeData(data1+data2);
                    out.println("");
                    
                    break;
                }
                case 164:{
                    // Sends msg_data and msg_channel to the service URL instead of the list URL.
                    data1 = url.getUTF(serviceUrl+"?msg_data="+enc(msg_data)+"&msg_channel="+enc(msg_channel));
                    if(data1.toLowerCase().indexOf("utf-8")>=0){
                        data1 = data1.replaceAll("(?i)utf-8","euc-kr");
                    }
                    out.println("1|1008|0");
                    writeData(data1);
                    out.println("");
                    break;
                }
                default : break;
            }
        }catch(Exception e) {
            out.println("0|"+e.getMessage());
        }
    }

    /**
     * Encodes as UTF-8, a charset every Java platform supports: a space becomes + and * stays *.
     */
    private static String enc(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Escapes the data: backticks are doubled first, then each | gets a backtick in front. The
     * order matters, because doubling afterwards would also double the added backticks: a|b`c
     * becomes a|b``c, then a`|b``c.
     */
    private void writeData(String compData) throws Exception {
        try {
            compData = RDUtil.replace(compData, "`", "``");

            // The pipe replacement runs only when a | is present; both branches then write the
            // text in the same way.
            if(compData.indexOf("|") == -1) {
                if(encodingFlag) {
                    out.print(RDUtil.toEncodeBytes(compData));
                } else {
                    out.print(compData);
                }
            } else {
                compData = RDUtil.replace(compData, "|", "`|");
                if(encodingFlag) {
                    out.print(RDUtil.toEncodeBytes(compData));
                } else {
                    out.print(compData);
                }
            }
    }catch(IOException ex) {
    ex.printStackTrace(System.out);
        }
    }
}
