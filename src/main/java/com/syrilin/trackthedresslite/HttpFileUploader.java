/*
 * Sends a dress image to the upload server as one multipart/form-data POST and turns the server's
 * text reply into exceptions. uploadFile writes four text parts: an authentication token from
 * generateAuthentication, the email, the password and the old password. It then writes the file
 * part, with every part split by the fixed boundary, and reads the whole reply. A reply that
 * exactly matches a known failure message raises LoginException or IOException, and any other
 * reply counts as success.
 */
package com.syrilin.trackthedresslite;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class HttpFileUploader {
	
	private static final String lineEnd = "\r\n";
	private static final String twoHyphens = "--";
	/**
	 * The same constant goes into the Content-Type header and every delimiter, and it must not
	 * appear inside any part body.
	 */
	private static final String boundary = "*****ghFSDKgbRFGS9gr94794bgiIBRguirgiusdfgby94GUIKG9r8giurgkswgh*****";
	// The system property ttd.uploadURL points the app at another server, such as the stand-in in stubs/.
	private static final String uploadURL = System.getProperty("ttd.uploadURL", "https://www.appvendor.example/uploader.php");
	
	/**
	 * The caller opens the stream and this method closes it; oldPassword must not be null, because
	 * equals is called on it.
	 */
	public static void uploadFile(FileInputStream fileInputStream, String fileName, String email, String password, String oldPassword) throws IOException, LoginException, NoSuchAlgorithmException
	{
		URL connectURL = new URL(uploadURL);
		HttpURLConnection conn = (HttpURLConnection)connectURL.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
		
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		
		dos.writeBytes(twoHyphens + boundary + lineEnd);
	  	dos.writeBytes("Content-Disposition: form-data; content-type: text/plain; name=ignore" + lineEnd);
	  	
	  	dos.writeBytes(lineEnd);
	  	// The token is a single line of hex text built from the file name, email and password.
	  	dos.writeBytes(generateAuthentication(fileName, email, password));
	  	dos.writeBytes(lineEnd);
	  	
	  	dos.writeBytes(twoHyphens + boundary + lineEnd);
	  	dos.writeBytes("Content-Disposition: form-data; content-type: text/plain; name=email" + lineEnd);
	  	
	  	dos.writeBytes(lineEnd);
	  	dos.writeBytes(email);
	  	dos.writeBytes(lineEnd);
	  	
	  	dos.writeBytes(twoHyphens + boundary + lineEnd);
	  	dos.writeBytes("Content-Disposition: form-data; content-type: text/plain; name=password" + lineEnd);
	  	
	  	dos.writeBytes(lineEnd);
	  	dos.writeBytes(password);
	  	dos.writeBytes(lineEnd);
	  	
	  	dos.writeBytes(twoHyphens + boundary + lineEnd);
	  	dos.writeBytes("Content-Disposition: form-data; content-type: text/plain; name=oldPassword" + lineEnd);
	  	
	  	dos.writeBytes(lineEnd);
	  	// An empty old password is replaced by a fixed marker string, so this part is never empty.
	  	if(oldPassword.equals("")) {
	  		dos.writeBytes("ttdNoPasswordProvidedHereActually");
	  	} else {
	  		dos.writeBytes(oldPassword);
	  	}
	  	dos.writeBytes(lineEnd);
	  		
	 	dos.writeBytes(twoHyphens + boundary + lineEnd);
	 	dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename="
	 	+ fileName +lineEnd);
	 	
	 	dos.writeBytes(lineEnd);
	
		// Chunks are min(available, 1024); for a 2500-byte file the reads are 1024, 1024 and 452,
		// after which available is 0, a read of length 0 returns 0, and the loop ends.
		int bytesAvailable = fileInputStream.available();
		int maxBufferSize = 1024;
		int bufferSize = Math.min(bytesAvailable, maxBufferSize);
		byte[] buffer = new byte[bufferSize];
		
		int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
		while (bytesRead > 0)
		{
			dos.write(buffer, 0, bytesRead);
			bytesAvailable = fileInputStream.available();
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
		}
		
		dos.writeBytes(lineEnd);
		// A boundary with trailing hyphens closes the multipart body.
		dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
		
		fileInputStream.close();
		dos.flush();
		
		// getInputStream completes the request and waits for the reply, which is read byte by
		// byte, with each byte taken as one char.
		InputStream is = conn.getInputStream();        
		int ch;
		StringBuffer sb = new StringBuffer();
		while( ( ch = is.read() ) != -1 ){
		    sb.append( (char)ch );
		}
		String response = sb.toString();
		Log.i("Response", response);
		
		is.close();
		dos.close();	
		
		// Matches are exact, including the two trailing newlines, and any other text returns
		// normally.
		if(response.equals("Login failure.\n\n"))
			throw new LoginException();
		else if(response.equals("There was an error uploading the file.\n\n") || response.equals("You are not authorized.\n\n"))
			throw new IOException();
	}
	
	/**
	 * Returns the hex MD5 of a fixed prefix plus fileName, email, password and an 8-hex-digit
	 * random nonce, followed by the same nonce, 40 characters in all.
	 */
	private static String generateAuthentication(String fileName, String email, String password) throws NoSuchAlgorithmException {
		
		String stringToHash = "AUTH_SALT_PLACEHOLDER";
		Random rand = new Random();
		int randomInt = rand.nextInt(Integer.MAX_VALUE);
		
		stringToHash += fileName + email + password + String.format("%08x", randomInt);
		
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] hash = md.digest(stringToHash.getBytes());
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			// OR-ing with 0x100 forces three hex digits and substring keeps the last two, so byte
			// 0x0a gives "10a" and then "0a".
			hexString.append(Integer.toHexString(0x100 | (hash[i] & 0xff)).substring(1,3));
		}
		
		return hexString.toString() + String.format("%08x", randomInt);
	}
}
