/*
 * Stand-in for the maker's uploader.php, the account server that the app's HttpFileUploader posts
 * to. That server can't be had here; this one does the same job on loopback from what the app
 * sends: it reads HttpFileUploader's multipart POST, checks its authentication hash, keeps the
 * accounts (email and password) and stores each uploaded file under its account's folder.
 *
 * Start: java stubs/uploader/UploadServer.java <port> <storage folder>
 * Point the app at it with -Dttd.uploadURL=http://127.0.0.1:<port>/uploader.php
 */
package uploader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

   /** The answers that HttpFileUploader tells apart. */
   static final String LOGIN_FAILURE = "Login failure.\n\n";
   static final String NOT_AUTHORIZED = "You are not authorized.\n\n";
   static final String UPLOAD_ERROR = "There was an error uploading the file.\n\n";

   /** What HttpFileUploader sends as oldPassword when no password change is asked for. */
   static final String NO_PASSWORD = "ttdNoPasswordProvidedHereActually";
   static final String SALT = "AUTH_SALT_PLACEHOLDER";

   static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"?([^\";\\r\\n]+)\"?");
   static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";\\r\\n]+)\"?");

   final File root;
   final File accountsFile;
   final Properties accounts = new Properties();

   UploadServer(File root) throws IOException {
      this.root = root;
      root.mkdirs();
      accountsFile = new File(root, "accounts.properties");
      if (accountsFile.exists()) {
         try (FileInputStream in = new FileInputStream(accountsFile)) {
            accounts.load(in);
         }
      }
   }

   public static void main(String[] args) throws IOException {
      HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
      System.out.println("upload stand-in listening on " + server.getAddress());
   }

   /** Serves uploads on 127.0.0.1:port, storing into folder, until the returned server is stopped. */
   public static HttpServer start(int port, File folder) throws IOException {
      UploadServer uploads = new UploadServer(folder);
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.createContext("/", uploads::handle);
      server.start();
      return server;
   }

   void handle(HttpExchange exchange) throws IOException {
      String answer;
      try {
         answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"),
               exchange.getRequestBody().readAllBytes());
      } catch (Exception e) {
         answer = UPLOAD_ERROR;
      }
      byte[] body = answer.getBytes(StandardCharsets.ISO_8859_1);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(body);
      }
   }

   synchronized String upload(String contentType, byte[] body) throws Exception {
      String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
      Map<String, String> fields = new HashMap<>();
      String fileName = null;
      String content = new String(body, StandardCharsets.ISO_8859_1);
      String[] parts = content.split(Pattern.quote("--" + boundary));
      for (String part : parts) {
         int headersEnd = part.indexOf("\r\n\r\n");
         if (!part.startsWith("\r\n") || headersEnd < 0) {
            continue;
         }
         String headers = part.substring(2, headersEnd);
         String value = part.substring(headersEnd + 4, part.lastIndexOf("\r\n"));
         Matcher name = NAME.matcher(headers);
         Matcher file = FILENAME.matcher(headers);
         if (file.find()) {
            fileName = file.group(1);
         }
         if (name.find()) {
            fields.put(name.group(1), value);
         }
      }
      String email = fields.get("email");
      String password = fields.get("password");
      String oldPassword = fields.get("oldPassword");
      String data = fields.get("uploadedfile");
      if (email == null || password == null || oldPassword == null || data == null || fileName == null) {
         return UPLOAD_ERROR;
      }
      if (!authentic(fields.get("ignore"), fileName, email, password)) {
         return NOT_AUTHORIZED;
      }
      String known = accounts.getProperty(email);
      if (oldPassword.equals(NO_PASSWORD)) {
         if (known != null && !known.equals(password)) {
            return LOGIN_FAILURE;
         }
      } else if (known == null || !(known.equals(oldPassword) || known.equals(password))) {
         // A change needs the old password. One upload run sends the same change with every
         // file, so the files after the first find the new password already in place.
         return LOGIN_FAILURE;
      }
      if (!password.equals(known)) {
         accounts.setProperty(email, password);
         try (FileOutputStream out = new FileOutputStream(accountsFile)) {
            accounts.store(out, "upload stand-in accounts");
         }
      }
      File folder = new File(root, new File(email).getName());
      folder.mkdirs();
      try (FileOutputStream out = new FileOutputStream(new File(folder, new File(fileName).getName()))) {
         out.write(data.getBytes(StandardCharsets.ISO_8859_1));
      } catch (IOException e) {
         return UPLOAD_ERROR;
      }
      return "The file " + fileName + " has been uploaded.\n";
   }

   /** The hash is MD5 over salt, file name, email, password and the 8 hex digits it ends with. */
   static boolean authentic(String ignore, String fileName, String email, String password) throws Exception {
      if (ignore == null || ignore.length() != 40) {
         return false;
      }
      String nonce = ignore.substring(32);
      byte[] hash = MessageDigest.getInstance("MD5")
            .digest((SALT + fileName + email + password + nonce).getBytes(StandardCharsets.ISO_8859_1));
      StringBuilder hex = new StringBuilder();
      for (byte b : hash) {
         hex.append(String.format("%02x", b & 0xff));
      }
      return ignore.equals(hex + nonce);
   }
}
