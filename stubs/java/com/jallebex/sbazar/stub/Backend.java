/*
 * Stand-in for the shop's PHP backend, which can't be had: this is NOT the real server.
 * One small HTTP server on 127.0.0.1:80 answering the app's scripts by file name, whatever
 * the host and folder: sign-in, audit log, profiles, bills, employees, one-time passwords,
 * credit amounts, offers and their pictures, location totals, forgotten passwords and the
 * bulk employee sheet. It works on in-memory data seeded from stubs/seed.json, and prints
 * on the console what the real one would send by SMS (OTPs, passwords).
 */
package com.jallebex.sbazar.stub;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import org.apache.poi.ss.usermodel.*;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Backend {
  private static final String[] FIELDS = {"eCode", "username", "mobile", "CreditAmount", "dob", "gender",
      "age", "valid_from", "valid_to", "designation", "cvv", "address1", "address2", "pincode"};
  private static final String[] BILL = {"BillDate", "LocName", "BillNo", "BillAmount", "BillType", "POSNo"};
  private static final String PICS_URL = "http://shop-services.example/services/hyper_mart/offer_images/";
  // The data, guarded by Backend.class.
  private static final Map<String, Rec> EMPS = new LinkedHashMap<>();
  private static final Map<String, Rec> OFFERS = new LinkedHashMap<>();
  private static final List<Rec> BILLS = new ArrayList<>();
  private static final Map<String, byte[]> PICS = new HashMap<>();
  private static final Map<String, String> OTPS = new HashMap<>();
  private static final List<String> AUDIT = new ArrayList<>();
  private static final SecureRandom RND = new SecureRandom();

  /** A record: fields by their JSON names. */
  private static final class Rec extends HashMap<String, String> {
  }

  /** Seeds the data and starts the server once per JVM (the property covers other class loaders). */
  public static synchronized void start() {
    if (System.getProperty("sbazar.stub.started") != null) return;
    try {
      Path p = Path.of(System.getProperty("sbazar.stub.seed", "stubs/seed.json"));
      JSONObject s = new JSONObject(new String(Files.readAllBytes(p), UTF_8));
      for (Rec e : list(s, "employees")) EMPS.put(e.get("eCode"), e);
      BILLS.addAll(list(s, "bills"));
      for (Rec o : list(s, "offers")) addOffer(o);
      HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
      h.createContext("/", Backend::serve);
      h.setExecutor(Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "sbazar-stub");
        t.setDaemon(true);
        return t;
      }));
      h.start();
      System.setProperty("sbazar.stub.started", "true");
    } catch (Exception e) {
      throw new IllegalStateException("stand-in backend did not start", e);
    }
  }

  // For tests: copies of what the app left behind.
  public static synchronized List<String> audit() {
    return new ArrayList<>(AUDIT);
  }

  public static synchronized String otp(String eCode) {
    return OTPS.get(eCode);
  }

  public static synchronized Map<String, String> employee(String eCode) {
    return EMPS.containsKey(eCode) ? new HashMap<>(EMPS.get(eCode)) : null;
  }

  public static synchronized Map<String, String> offer(String codeName) {
    return OFFERS.containsKey(codeName) ? new HashMap<>(OFFERS.get(codeName)) : null;
  }

  private static void serve(HttpExchange x) throws IOException {
    String[] seg = x.getRequestURI().getPath().split("/");
    String f = seg.length > 0 ? seg[seg.length - 1] : "", q = x.getRequestURI().getRawQuery();
    String type = "application/json; charset=utf-8";
    byte[] in = x.getRequestBody().readAllBytes(), out = null;
    int code = 404;
    try {
      synchronized (Backend.class) {
        if (seg.length > 1 && seg[seg.length - 2].equals("offer_images") && f.endsWith(".png")) {
          out = PICS.get(f.substring(0, f.length() - 4));
          type = "image/png";
        } else if (f.equals("update_bulk_employee.php")) {
          out = bulk(part(in, x.getRequestHeaders().getFirst("Content-Type"))).getBytes(UTF_8);
          type = "text/plain; charset=utf-8";
        } else {
          String r = answer(f, form((q == null ? "" : q) + "&" + new String(in, UTF_8)));
          out = r == null ? null : r.getBytes(UTF_8);
        }
      }
      if (out != null) code = 200;
    } catch (Exception e) {
      e.printStackTrace();
      code = 500;
    }
    x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(code, out == null ? -1 : out.length);
    if (out != null) x.getResponseBody().write(out);
    x.close();
  }

  /** The JSON answer of one script, or null for an unknown script. */
  private static String answer(String f, Rec q) throws Exception {
    Rec e;
    JSONArray a = new JSONArray();
    switch (f) {
      case "login_mart.php":
        e = byMobile(g(q, "mobile"));
        if (e != null && e.get("password").equals(g(q, "password")))
          a.put(pick(e, "mobile", "password", "type", "username", "eCode"));
        return out(a);
      case "emp_audit.php":
        AUDIT.add(String.join("|", g(q, "e_admin_code"), g(q, "e_user_code"), g(q, "emp_task"), g(q, "emp_description")));
        return new JSONObject().put("status", "1").toString();
      case "get_employee_mart.php":
        e = byMobile(g(q, "param"));
        if (e != null) a.put(pick(e, "mobile", "username", "eCode", "CreditAmount"));
        return new JSONObject().put("status", e == null ? "0" : "1").put("output", a).toString();
      case "get_reports.php":
        for (Rec b : bills(g(q, "BillDate"), "eCode", g(q, "eCode"))) a.put(pick(b, BILL));
        return out(a);
      case "get_employee_count.php":
        for (Rec u : EMPS.values()) if ("U".equals(u.get("type"))) a.put(pick(u, FIELDS));
        return counted(a);
      case "employee_mart_add.php":
        return status(addOrUpdate(q, "I".equals(g(q, "Flag"))));
      case "generate_otp_update.php":
        e = EMPS.get(g(q, "ecode"));
        if (e == null) return msg(false, "Employee not found");
        String otp = String.format("%06d", RND.nextInt(1_000_000));
        OTPS.put(e.get("eCode"), otp);
        System.out.println("OTP for " + e.get("eCode") + " (" + e.get("mobile") + "): " + otp);
        return msg(true, "OTP sent to registered mobile number");
      case "otp_verify_update.php": // an OTP is good once
        return msg(true, OTPS.values().remove(g(q, "otp")) ? "OTP Valid Successfully" : "In Valid OTP");
      case "update_credit_amt.php":
        e = byMobile(g(q, "param1"));
        String amt = g(q, "param2").trim();
        boolean changed = e != null && amt.matches("\\d+(\\.\\d*)?")
            && new BigDecimal(amt).compareTo(new BigDecimal(e.get("CreditAmount"))) != 0;
        if (changed) e.put("CreditAmount", amt);
        return status(changed ? "1" : "0");
      case "insert_offers.php":
        if (OFFERS.containsKey(g(q, "code_name"))) return status("Offer already Exists");
        addOffer(q);
        return status("Inserted successfully");
      case "get_offers.php":
        for (Rec o : OFFERS.values()) {
          String c = URLEncoder.encode(o.get("code_name"), UTF_8).replace("+", "%20");
          a.put(pick(o, "title", "code_name", "expiry_date").put("image", PICS_URL + c + ".png"));
        }
        return counted(a);
      case "get_total_bill_amt.php":
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (Rec b : bills(g(q, "BillDate"), "LocCode", g(q, "LocCode").trim())) {
          a.put(pick(b, BILL).put("username", EMPS.getOrDefault(b.get("eCode"), new Rec()).getOrDefault("username", "")));
          sum = sum.add(new BigDecimal(b.get("BillAmount")));
        }
        return new JSONObject().put("records", a).put("total", sum.toPlainString()).toString();
      case "forgot_password.php":
        e = byMobile(g(q, "mobile"));
        if (e == null) return status("Mobile number not registered");
        System.out.println("Password for " + e.get("mobile") + " (" + e.get("eCode") + "): " + e.get("password"));
        return status("Password sent to registered mobile number");
      default:
        return null;
    }
  }

  /** employee_mart_add.php: Flag I registers, U updates. */
  private static String addOrUpdate(Rec q, boolean add) {
    Rec e = EMPS.get(g(q, "eCode")), other = byMobile(g(q, "mobile"));
    if (add && e != null) return "Employee Already Registered";
    if (other != null && other != e) return "Mobile Number Already Exists";
    if (!add && e == null) return "Employee Not Found";
    if (add) EMPS.put(g(q, "eCode"), e = newEmployee());
    for (String k : FIELDS) if (q.containsKey(k)) e.put(k, q.get(k));
    return add ? "Employee Registered successfully" : "Updated successfully";
  }

  /** update_bulk_employee.php: the sheet ExcelSheetPrepare writes; row 1 heads the columns. */
  private static String bulk(byte[] file) {
    try (Workbook wb = new XSSFWorkbook(new ByteArrayInputStream(file))) {
      Sheet sh = wb.getSheetAt(0);
      DataFormatter df = new DataFormatter();
      Map<String, Integer> col = new HashMap<>();
      for (Cell c : sh.getRow(1)) col.put(df.formatCellValue(c).trim(), c.getColumnIndex());
      if (!col.containsKey("eCode")) return "Invalid file";
      int n = 0;
      for (int r = 2; r <= sh.getLastRowNum(); r++) {
        Row row = sh.getRow(r);
        Rec v = new Rec();
        for (String k : FIELDS)
          if (row != null && col.containsKey(k)) v.put(k, df.formatCellValue(row.getCell(col.get(k))).trim());
        if (v.getOrDefault("eCode", "").isEmpty()) continue;
        EMPS.computeIfAbsent(v.get("eCode"), c -> newEmployee()).putAll(v);
        n++;
      }
      return n + " employees updated";
    } catch (Exception e) {
      return "Invalid file";
    }
  }

  /** The bytes of the multipart part named "file"; the whole body if there is none. */
  private static byte[] part(byte[] in, String type) {
    int i = type == null ? -1 : type.indexOf("boundary=");
    if (i < 0) return in;
    String b = "--" + type.substring(i + 9).split(";")[0].replace("\"", "").trim();
    for (String p : new String(in, ISO_8859_1).split(Pattern.quote(b))) {
      int h = p.indexOf("\r\n\r\n");
      if (h > 0 && p.substring(0, h).contains("name=\"file\"") && p.endsWith("\r\n"))
        return p.substring(h + 4, p.length() - 2).getBytes(ISO_8859_1);
    }
    return in;
  }

  private static Rec newEmployee() {
    Rec e = new Rec();
    for (String k : FIELDS) e.put(k, "");
    e.put("type", "U");
    e.put("password", "welcome123"); // the default password of new employees
    return e;
  }

  private static void addOffer(Rec q) {
    String c = g(q, "code_name");
    Rec o = new Rec();
    for (String k : new String[] {"title", "code_name", "expiry_date"}) o.put(k, g(q, k));
    OFFERS.put(c, o);
    PICS.put(c, Base64.getMimeDecoder().decode(g(q, "image").replace(' ', '+')));
  }

  /** Bills whose key field matches, dated (date part) within "from~to", by date. */
  private static List<Rec> bills(String range, String key, String value) {
    int i = range.indexOf('~');
    String from = range.substring(0, Math.max(i, 0)).trim(), to = range.substring(i + 1).trim();
    List<Rec> r = new ArrayList<>();
    for (Rec b : BILLS) {
      String d = b.get("BillDate").substring(0, 10);
      if (b.get(key).equalsIgnoreCase(value) && d.compareTo(from) >= 0 && d.compareTo(to) <= 0) r.add(b);
    }
    r.sort(Comparator.comparing(b -> b.get("BillDate")));
    return r;
  }

  private static Rec byMobile(String m) {
    for (Rec e : EMPS.values()) if (e.get("mobile").equals(m)) return e;
    return null;
  }

  private static Rec form(String s) {
    Rec m = new Rec();
    for (String kv : s.split("&")) {
      int i = kv.indexOf('=');
      if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
    }
    return m;
  }

  /** The objects of a seed array as string maps. */
  private static List<Rec> list(JSONObject s, String name) throws Exception {
    List<Rec> l = new ArrayList<>();
    JSONArray a = s.getJSONArray(name);
    for (int i = 0; i < a.length(); i++) {
      Rec m = new Rec();
      for (Iterator<String> k = a.getJSONObject(i).keys(); k.hasNext(); ) {
        String n = k.next();
        m.put(n, a.getJSONObject(i).getString(n));
      }
      l.add(m);
    }
    return l;
  }

  private static JSONObject pick(Rec m, String... keys) throws Exception {
    JSONObject o = new JSONObject();
    for (String k : keys) o.put(k, m.getOrDefault(k, ""));
    return o;
  }

  private static String out(JSONArray a) throws Exception {
    return new JSONObject().put("output", a).toString();
  }

  private static String status(String s) throws Exception {
    return out(new JSONArray().put(new JSONObject().put("status", s)));
  }

  private static String counted(JSONArray a) throws Exception {
    return new JSONObject().put("total", String.valueOf(a.length())).put("output", a).toString();
  }

  private static String msg(boolean ok, String m) throws Exception {
    return new JSONObject().put("status", ok).put("message", m).toString();
  }

  private static String g(Rec q, String k) {
    return q.getOrDefault(k, "");
  }
}
