/*
 * Stand-in for the outside SOAP services the app calls (sign-in, denominations, payments, NEA
 * bills and branches, internet accounts, bank list), which can't be had here. A small HTTP server
 * on this machine answers every operation, whatever the path, in the shapes the app reads; its
 * answers are computed from the request and soap-data.txt beside this file. It is not the real
 * service: the app reaches it through the soap.base.url setting of the ksoap2 stand-in.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapStandIn {
    public static final Path DATA = Paths.get("stubs", "server", "standin", "soap-data.txt");
    public static final Path LOGO = Paths.get("stubs", "server", "standin", "logo.png");
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The data file's records, each with its kind under "kind"; tests may change them. */
    public final List<Map<String, String>> records = new ArrayList<>();
    private final Set<String> signIds = ConcurrentHashMap.newKeySet();
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis() % 100000 * 1000);
    private HttpServer server;

    public SoapStandIn() throws IOException {
        for (String line : Files.readAllLines(DATA, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|");
            Map<String, String> record = new LinkedHashMap<>();
            record.put("kind", fields[0]);
            for (int i = 1; i < fields.length; i++) {
                int eq = fields[i].indexOf('=');
                record.put(fields[i].substring(0, eq), fields[i].substring(eq + 1));
            }
            records.add(record);
        }
    }

    /** Starts on the loopback address at the given port (0: any free one); returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String base = new SoapStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("SOAP stand-in at " + base + ": run the app with -Dsoap.base.url=" + base);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int code = 200;
        String type = "text/xml; charset=utf-8";
        try (InputStream in = exchange.getRequestBody()) {
            if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().startsWith("/logo/")) {
                reply = Files.readAllBytes(LOGO);
                type = "image/png";
            } else {
                Element operation = operation(readAll(in));
                Map<String, String> params = new HashMap<>();
                for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        params.put(n.getLocalName(), n.getTextContent());
                    }
                }
                String name = operation.getLocalName();
                reply = envelope(name + "Response", "<" + name + "Result>" + answer(name, params) + "</" + name + "Result>");
            }
        } catch (Refusal refusal) {
            code = 500;
            reply = envelope(null, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + escape(refusal.getMessage()) + "</faultstring></soap:Fault>");
        } catch (Exception e) {
            code = 500;
            reply = envelope(null, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e)) + "</faultstring></soap:Fault>");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static Element operation(byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
        Node body = document.getElementsByTagNameNS(ENV, "Body").item(0);
        for (Node n = body == null ? null : body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new Refusal("No operation in the SOAP body");
    }

    private String answer(String operation, Map<String, String> p) {
        switch (operation) {
            case "Authenticate":
                return authenticate(p);
            case "DenominationList":
                return denominations(p);
            case "international_transfer":
                return transfer(p);
            case "NEALocationList":
                return branches();
            case "NEABILLInfo":
                return bills(p);
            case "CheckVianetAccount":
                return account("vianet", p.get("VianetCustId"), "VianetCustId");
            case "CheckWorldlinkAccount":
                return account("worldlink", p.get("WORLDLINK_USERNAME"), "WorldlinkUserName");
            case "CheckMeroTvAccount":
                return account("merotv", p.get("MEROTV_USERNAME"), "MeroTvCustId");
            case "EBankLists":
                return banks(p);
            default:
                throw new Refusal("Unknown operation " + operation);
        }
    }

    private String authenticate(Map<String, String> p) {
        Map<String, String> agent = first("agent");
        String userId = agent.get("user_id");
        String pinCode = sha(userId + agent.get("pin"));
        if (!userId.equals(p.get("USER_ID")) || !pinCode.equals(p.get("PinCode"))
                || !sha(userId + pinCode + p.get("Transaction_Id")).equals(p.get("signature"))) {
            return xml("CODE", "1") + xml("MESSAGE", "Invalid user ID or PIN");
        }
        String signId = "SIGN" + sequence.incrementAndGet();
        signIds.add(signId);
        StringBuilder reply = new StringBuilder(xml("CODE", "0")).append(xml("MESSAGE", "Authenticated"));
        for (String key : new String[]{"AgentID", "User_Name", "User_Balance", "Email_id", "ResellerID",
                "agentCountry", "enableCountries", "status", "payCode"}) {
            reply.append(xml(key, agent.get(key)));
        }
        return reply.append(xml("SignID", signId)).append(xml("Authentication_Code", sha(signId))).toString();
    }

    private String denominations(Map<String, String> p) {
        String user = first("agent").get("User_Name");
        boolean signed = user.equals(p.get("username")) && signIds.stream()
                .anyMatch(id -> sha(user + id + p.get("transId")).equals(p.get("signature")));
        if (!signed) {
            throw new Refusal("Invalid signature");
        }
        for (Map<String, String> r : all("denomination")) {
            if (r.get("operator").equals(p.get("operator_sno"))) {
                StringBuilder reply = new StringBuilder();
                for (String amount : r.get("amounts").split(",")) {
                    reply.append("<Denomination>").append(xml("denomination", amount)).append("</Denomination>");
                }
                return reply.toString();
            }
        }
        throw new Refusal("No amounts for operator " + p.get("operator_sno"));
    }

    private String transfer(Map<String, String> p) {
        Map<String, String> agent = first("agent");
        String user = agent.get("User_Name");
        String pinCode = sha(user + agent.get("pin"));
        if (!user.equals(p.get("user_name")) || !pinCode.equals(p.get("pincode"))
                || !sha(user + pinCode + p.get("partnertxn_no")).equals(p.get("signature"))) {
            return xml("status", "1") + xml("Message", "Invalid PIN or signature");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(p.get("denomination_id").replace(",", "").trim());
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            return xml("status", "2") + xml("Message", "Invalid amount");
        }
        long id = sequence.incrementAndGet();
        return xml("status", "0") + xml("Message", "Transaction accepted")
                + xml("PROCESS_ID", "P" + id) + xml("SCT_TXN_ID", "SCT" + id) + xml("transaction_no", "T" + id)
                + xml("CostPrice", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    private String branches() {
        StringBuilder reply = new StringBuilder();
        for (Map<String, String> r : all("branch")) {
            reply.append("<Branch_Info>").append(xml("Branch", r.get("Branch")))
                    .append(xml("BranchCode", r.get("BranchCode"))).append("</Branch_Info>");
        }
        return reply.toString();
    }

    private String bills(Map<String, String> p) {
        List<Map<String, String>> found = new ArrayList<>();
        BigDecimal charge = new BigDecimal(first("nea").get("SERVICECHARGE"));
        BigDecimal total = charge;
        for (Map<String, String> r : all("bill")) {
            if (r.get("office").equals(p.get("Office_Code")) && r.get("scno").equals(p.get("SCNO"))
                    && r.get("consumer").equals(p.get("ConsumerID"))) {
                found.add(r);
                total = total.add(payable(r));
            }
        }
        if (found.isEmpty()) {
            return "<NEABill>" + xml("STATUS_CODE", "1")
                    + xml("STATUS_MESSAGE", "No bill found for this SC No. and customer ID") + "</NEABill>";
        }
        StringBuilder reply = new StringBuilder();
        for (Map<String, String> r : found) {
            reply.append("<NEABill>").append(xml("STATUS_CODE", "0")).append(xml("STATUS_MESSAGE", "Success"))
                    .append(xml("SCNO", r.get("scno"))).append(xml("CUSTOMERNAME", r.get("CUSTOMERNAME")))
                    .append(xml("DUE_BILL_OF", r.get("month"))).append(xml("PAYABLE_AMOUNT", payable(r).toPlainString()))
                    .append(xml("CONSUMER_ID", r.get("consumer"))).append(xml("OFF_CODE", r.get("office")))
                    .append(xml("OFFICE", branchName(r.get("office")))).append(xml("BILL_DATE", r.get("month")))
                    .append(xml("NO_OF_DAYS", r.get("days"))).append(xml("BILL_AMT", r.get("bill")))
                    .append(xml("REBATE", r.containsKey("rebate") ? "R" : "F"))
                    .append(xml("PROCESSID", "NEA" + sequence.incrementAndGet()))
                    .append(xml("SERVICECHARGE", charge.toPlainString()))
                    .append(xml("TotalDueAmount", total.setScale(2, RoundingMode.HALF_UP).toPlainString()))
                    .append("</NEABill>");
        }
        return reply.toString();
    }

    /** A rebate row takes 3 % off its bill; a fine row adds its percentage. */
    private static BigDecimal payable(Map<String, String> bill) {
        BigDecimal amount = new BigDecimal(bill.get("bill"));
        BigDecimal percent = bill.containsKey("rebate") ? new BigDecimal(-3) : new BigDecimal(bill.getOrDefault("fine", "0"));
        return amount.add(amount.multiply(percent).divide(new BigDecimal(100))).setScale(2, RoundingMode.HALF_UP);
    }

    private String branchName(String code) {
        for (Map<String, String> r : all("branch")) {
            if (r.get("BranchCode").equals(code)) {
                return r.get("Branch");
            }
        }
        return "";
    }

    private String account(String service, String id, String idField) {
        for (Map<String, String> r : all("account")) {
            if (r.get("service").equals(service) && r.get("id").equals(id)) {
                StringBuilder reply = new StringBuilder("<Status>").append(xml("STATUS_CODE", "0"))
                        .append(xml("MESSAGE", "Account found")).append("</Status>")
                        .append(xml(idField, id)).append(xml("CustomerName", r.get("CustomerName")))
                        .append(xml("PaymentMessage", r.get("PaymentMessage")));
                if (r.containsKey("BillAmount")) {
                    reply.append(xml("BillAmount", r.get("BillAmount")));
                }
                StringBuilder plans = new StringBuilder();
                for (Map<String, String> plan : all("plan")) {
                    if (plan.get("account").equals(id)) {
                        plans.append("<RenewalPlan>").append(xml("PlanId", plan.get("PlanId")))
                                .append(xml("PlanName", plan.get("PlanName")))
                                .append(xml("PlanAmount", plan.get("PlanAmount"))).append("</RenewalPlan>");
                    }
                }
                if (plans.length() > 0) {
                    reply.append("<RenewalPlans>").append(plans).append("</RenewalPlans>");
                }
                return reply.toString();
            }
        }
        return "<Status>" + xml("STATUS_CODE", "1") + xml("MESSAGE", "No " + service + " customer with ID " + id) + "</Status>";
    }

    private String banks(Map<String, String> p) {
        Map<String, String> merchant = first("merchant");
        String user = merchant.get("MerchantUserName");
        if (!user.equals(p.get("MerchantUserName")) || !sha(user + merchant.get("password")).equals(p.get("MerchantPassword"))
                || !sha(merchant.get("signature_key") + p.get("Datetime")).equals(p.get("Signature"))) {
            throw new Refusal("Invalid merchant password or signature");
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo/";
        StringBuilder reply = new StringBuilder();
        for (Map<String, String> r : all("bank")) {
            reply.append("<Bank>").append(xml("Bank_Code", r.get("Bank_Code"))).append(xml("Bank_Name", r.get("Bank_Name")))
                    .append(xml("Image_Url", base + r.get("Bank_Code") + ".png")).append(xml("type", r.get("type")))
                    .append("</Bank>");
        }
        return reply.toString();
    }

    private Map<String, String> first(String kind) {
        return all(kind).get(0);
    }

    private List<Map<String, String>> all(String kind) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : records) {
            if (r.get("kind").equals(kind)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The app's hash: uppercase hex SHA-256 of the UTF-8 text. */
    static String sha(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String xml(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] envelope(String response, String content) {
        String body = response == null ? content
                : "<" + response + " xmlns=\"WebServices\">" + content + "</" + response + ">";
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** A request the service refuses; it answers with a SOAP fault. */
    static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }
}
