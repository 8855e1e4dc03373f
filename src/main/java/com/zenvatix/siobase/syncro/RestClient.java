package com.zenvatix.siobase.syncro;

import android.util.Base64;
import android.util.Log;

import com.zenvatix.siobase.common.pFabric;
import com.zenvatix.siobase.common.psCommon;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {

	public interface RequestCallback {
		public void onResponseReceived(HttpResponse response);
		public void onError(Throwable thrown);
	}

	public static class SIODROIDRequest {
		String SIODROIDSERVER_ADDRESS;
		Integer SIODROIDSERVER_PORT;
		String SIODROIDSERVER_ACTION;
	}
	public static SIODROIDRequest getSIODROIDRequest(String url) {
		int i=url.indexOf("/");
		SIODROIDRequest siodreq = new SIODROIDRequest();
		siodreq.SIODROIDSERVER_ADDRESS=url.substring(0,i);

		siodreq.SIODROIDSERVER_PORT = 8080;
		
		// the request is terminated by STX ETX and a line feed
		siodreq.SIODROIDSERVER_ACTION= url.substring(i)+"\u0002\u0003\n";
		
		return siodreq;
	}
	
	public static String doGet(String url) {
		
		String response="";
		Log.i("doGet", " - url: "+url);

		SIODROIDRequest siodreq=null;
		
		switch (cCommon.SyncKind) {
			case SIODROID:
				siodreq = getSIODROIDRequest(url);
				break;
			case SIOGES:
				break;
			default:
				break;
		}		

		int numberRetries=3;

		switch (cCommon.SyncKind) {
			case SIODROID:
				
				Socket s = null;

				while(numberRetries>0){
					s = null;
					try {

						InetSocketAddress address = new InetSocketAddress(siodreq.SIODROIDSERVER_ADDRESS, siodreq.SIODROIDSERVER_PORT);

						s= new Socket();
						
						s.setReceiveBufferSize(131070);
						s.setSendBufferSize(131070);
						
						s.connect(address,15000);
						s.setSoTimeout(15000);
						
						byte[] request = siodreq.SIODROIDSERVER_ACTION.getBytes();
						s.getOutputStream().write(request, 0, request.length);
						s.getOutputStream().flush();
						
						// wait up to 15 seconds for the answer to start
						Calendar starter = Calendar.getInstance();
						while ((s.getInputStream().available()==0)&&(Calendar.getInstance().getTimeInMillis()-starter.getTimeInMillis()<=15000)) {
							
						}
						
						int remains = s.getInputStream().available();
						if (remains==0) throw new SocketTimeoutException();
						String answer="";
						ByteArrayOutputStream received = new ByteArrayOutputStream();

						// read until the STX ETX terminator arrives or no more data comes in time
						while (remains>0) {
							byte[] chunk = new byte[remains];
							s.getInputStream().read(chunk, 0, remains);
							received.write(chunk, 0, chunk.length);
							answer=received.toString();

							if (answer.contains("\u0002\u0003")) {
								remains = 0;
							}
							else {
								starter = Calendar.getInstance();
								while ((s.getInputStream().available()==0)&&(Calendar.getInstance().getTimeInMillis()-starter.getTimeInMillis()<=15000)) {
									
								}
								remains=s.getInputStream().available();
							}
						}
						if (answer.lastIndexOf("\u0002\u0003")>=0) {
							answer=answer.substring(0, answer.lastIndexOf("\u0002\u0003"));
						}

						try {
							s.close();
						}
						catch(Exception ex) {
							if (psCommon.currentPragma.ISBETA) {
								pFabric.reportEvent(ex);
								ex.printStackTrace();
							}
						}

						if ("null".equals(answer)) answer="";
						response = answer;
						
						return response;
						
					} 
					catch (SocketTimeoutException tex) {
						numberRetries--;
						if (numberRetries<=0) {
							if (psCommon.currentPragma.ISBETA) {
								pFabric.reportEvent("URL is "+url);
								pFabric.reportEvent(tex);
							}
							try {
								s.close();
							}
							catch(Exception ex) {
								ex.printStackTrace();
							}
							return "IOERROR";
						}
					}
					catch (Exception ex) {
						if (psCommon.currentPragma.ISBETA) {
							pFabric.reportEvent("URL is "+url);
							pFabric.reportEvent(ex);
						}
						ex.printStackTrace();
						numberRetries--;
					}

					if (s!=null) {
						try {
							s.close();
						}
						catch(Exception ex) {
							if (psCommon.currentPragma.ISBETA) {
								pFabric.reportEvent("URL is "+url);
								pFabric.reportEvent(ex);
							}
							ex.printStackTrace();
						}
					}
					
				}
				
				if (psCommon.currentPragma.ISBETA) {
					pFabric.reportEvent("Max retries reached in request " + url);
				}
				Log.e("doGet", "Max retries reached in request " + url);
				return "IOERROR";

			case SIOGES:
				
				
				while(numberRetries>0){
					HttpClient httpClient=null;
					try {

						httpClient = new DefaultHttpClient();
						HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
						HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

						HttpGet httpGet = new HttpGet(url);
						HttpResponse httpResponse = httpClient.execute(httpGet);

						HttpEntity httpEntity = httpResponse.getEntity();


						if (httpEntity != null) {
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
							{
								InputStream is = httpEntity.getContent();
								response = convertStreamToString(is);


								is.close();
								is = null;


								httpClient.getConnectionManager().closeExpiredConnections();
								httpClient.getConnectionManager().shutdown();
								httpClient = null;

								return response;

							} else {

								InputStream is = httpEntity.getContent();
								response = convertStreamToString(is);


								is.close();
								is = null;

								httpClient.getConnectionManager().closeExpiredConnections();
								httpClient.getConnectionManager().shutdown();
								httpClient = null;

								response=null;
								return response;
							}
						}

						else {
							httpClient.getConnectionManager().closeExpiredConnections();
							httpClient.getConnectionManager().shutdown();
							httpClient = null;
							response = null;
							return response;
						}
					} 
				
					catch (SocketTimeoutException ste) {
						if (httpClient!=null) httpClient.getConnectionManager().shutdown();
						numberRetries--;
						if (numberRetries<0) {
							if (psCommon.currentPragma.ISBETA) {
								pFabric.reportEvent(ste);
							}
							response="IOERROR";
							return response;
						}
					}
					catch (Exception ex) {
						if (psCommon.currentPragma.ISBETA) {
							pFabric.reportEvent(ex);
						}
						if (httpClient!=null) httpClient.getConnectionManager().shutdown();
						numberRetries--;
					}

				}

				if (psCommon.currentPragma.ISBETA) {
					pFabric.reportEvent("Max retries reached in request " + url);
				}
				Log.e("doGet", "Max retries reached in request " + url);
				return "IOERROR";

			default:
				return null;
		}
	}

	/**
	 * HttpPost with JSONObject
	 */
	public static String doPost(String url, JSONObject jsonObject, String[] fieldNames) {
		
		Log.i("doPost a url: "+url,"- JSON: "+jsonObject.toString());
		
		String response="";

		switch (cCommon.SyncKind) {
		case SIODROID:
			
			int t = 1;
			String restOfActions="";
			// every field is appended Base64 encoded; after the first one '/' is escaped as "__"
			for (String fieldName:fieldNames) {
				try {
					if (t==1) {
						restOfActions=restOfActions+"/"+Base64.encodeToString(jsonObject.getString(fieldName).getBytes(), Base64.DEFAULT);
					}
					else {
						restOfActions=restOfActions+"/"+Base64.encodeToString(jsonObject.getString(fieldName).getBytes(), Base64.DEFAULT).replace("/", "__");
					}
					t = 2;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			SIODROIDRequest siodreq = getSIODROIDRequest(url+restOfActions);
			int numberRetries=3;

			Socket s = null;
			
			while(numberRetries>0){

				try {

					InetSocketAddress address = new InetSocketAddress(siodreq.SIODROIDSERVER_ADDRESS, siodreq.SIODROIDSERVER_PORT);

					if (s!=null) s.close();
					s = new Socket();

					s.connect(address,10000);
					s.setSoTimeout(10000);

					s.setSendBufferSize(65535);
					s.setReceiveBufferSize(65535);
					
					byte[] request = siodreq.SIODROIDSERVER_ACTION.getBytes();
					s.getOutputStream().write(request, 0, request.length);
					s.getOutputStream().flush();

					// wait up to 10 seconds for the answer to start
					Calendar starter = Calendar.getInstance();
					while ((s.getInputStream().available()==0)&&(Calendar.getInstance().getTimeInMillis()-starter.getTimeInMillis()<=10000)) {
						
					}

					int remains = s.getInputStream().available();
					if (remains==0) throw new SocketTimeoutException();
					String answer="";
					ByteArrayOutputStream received = new ByteArrayOutputStream();

					// read until the STX ETX terminator arrives or no more data comes in time
					while (remains>0) {
						
						byte[] chunk = new byte[remains];
						
						s.getInputStream().read(chunk, 0, remains);
						
						received.write(chunk, 0, chunk.length);
						answer=received.toString();
						
						if (answer.contains("\u0002\u0003")) {
							remains = 0;
						}
						else {
							starter = Calendar.getInstance();
							while ((s.getInputStream().available()==0)&&(Calendar.getInstance().getTimeInMillis()-starter.getTimeInMillis()<=10000)) {
								
							}
							remains=s.getInputStream().available();
						}
					}
					if (answer.lastIndexOf("\u0002\u0003")>=0) {
						answer=answer.substring(0, answer.lastIndexOf("\u0002\u0003"));
					}
					
					
					try {
						s.close();
					}
					catch(Exception ex) {
						if (psCommon.currentPragma.ISBETA) {
							pFabric.reportEvent("URL is "+url);
							pFabric.reportEvent(ex);
						}
						ex.printStackTrace();
					}
					s=null;
					
					if ("null".equals(answer)) answer="";
					
					response = answer;

					return response;

				} 
				catch (SocketTimeoutException tex) {
					numberRetries--;
					if (numberRetries<=0) {
						if (psCommon.currentPragma.ISBETA) {
							pFabric.reportEvent("URL is "+url);
							pFabric.reportEvent(tex);
						}
						try {
							s.close();
						}
						catch(Exception ex) {
							ex.printStackTrace();
						}
						return "IOERROR";
					}
				} catch (Exception ex) {
					if (psCommon.currentPragma.ISBETA) {
						pFabric.reportEvent("URL is "+url);
						pFabric.reportEvent(ex);
					}
					ex.printStackTrace();
					numberRetries--;
				}

			}

			if (s!=null) {
				try {
					s.close();
				} 
				catch (Exception ex) {
					if (psCommon.currentPragma.ISBETA) {
						pFabric.reportEvent("URL is "+url);
						pFabric.reportEvent(ex);
					}
					ex.printStackTrace();
				}
			}
			if (psCommon.currentPragma.ISBETA) {
				pFabric.reportEvent("Max retries reached in request " + url);
			}
			Log.e("doPost", "Max retries reached in request " + url);
			return "IOERROR";
			
		case SIOGES:
					HttpClient httpClient = new DefaultHttpClient();

					// set timeout in 10 seconds
					HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
					HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);

					HttpResponse httpResponse = null;
					HttpEntity httpEntity = null;
					int retries = 3;

					while(retries>0) {

						try {

							HttpPost httpPost = new HttpPost(url);

							httpPost.addHeader("Accept", "application/json");
							httpPost.addHeader("Content-Type", "application/json");

							try {
								// Add your data
								StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");

								httpPost.setEntity(se);

								// Execute HTTP Post Request
								httpResponse = httpClient.execute(httpPost);

								httpEntity = httpResponse.getEntity();
								if (httpEntity != null) {

									InputStream is = httpEntity.getContent();
									response = convertStreamToString(is);

									is.close();
									is = null;

									httpClient.getConnectionManager().shutdown();
									return response;

								} else {
									httpClient.getConnectionManager().shutdown();
									return null;
								}

							}

							catch (final SocketTimeoutException ste) {
								httpClient.getConnectionManager().closeExpiredConnections();
								retries--;
								if (retries<0) {
									return "IOERROR";
								}
							}

							catch (final Exception ex) {
								httpClient.getConnectionManager().closeExpiredConnections();
								retries--;
								if (retries<0) {
									return "IOERROR";
								}
							}
						} catch (Exception ex) {
							httpClient.getConnectionManager().shutdown();
							return "IOERROR";
						}

					}
					httpClient.getConnectionManager().shutdown();
					Log.e("doPost", "Max retries reached in request " + url);
					return "IOERROR";			
		}

		return null;

	}

	public static void doPut(final String url, final JSONObject jsonObject, final RequestCallback callback) {
		Log.i("doPut a url: "+url,"- JSON: "+jsonObject.toString());

		final HttpClient httpClient = new DefaultHttpClient();

		// connection timeout 10 seconds, socket timeout 6 seconds
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 6000);

		new Thread() {
			@Override
			public void run() {
				HttpPut httpPut = new HttpPut(url);

				httpPut.addHeader("Accept", "application/json");
				httpPut.addHeader("Content-Type", "application/json");

				try {
					// Add your data
					StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
					stringEntity.setContentType("application/json");
					httpPut.setEntity(stringEntity);

					// Execute HTTP Put Request
					HttpResponse httpResponse = httpClient.execute(httpPut);

					callback.onResponseReceived(httpResponse);
				} catch (Exception ex) {
					callback.onError(ex);
				}
				httpClient.getConnectionManager().shutdown();
			}
		}.start();
	}

	public static  void doDelete(final String url, final RequestCallback callback) {
		Log.i("doDelete"," - url: "+url);

		final HttpClient httpClient = new DefaultHttpClient();

		// connection timeout 10 seconds, socket timeout 6 seconds
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 6000);

		new Thread() {
			@Override
			public void run() {
				HttpDelete httpDelete = new HttpDelete(url);

				httpDelete.addHeader("Accept", "application/json");

				try {
					// Execute HTTP Delete Request
					HttpResponse httpResponse = httpClient.execute(httpDelete);

					callback.onResponseReceived(httpResponse);
				} catch (Exception ex) {
					callback.onError(ex);
				}
				httpClient.getConnectionManager().shutdown();
			}
		}.start();
	}

	private static String convertStreamToString(InputStream is) {
		try {
			/*
			 * To convert the InputStream to String we use the
			 * BufferedReader.readLine() method. We iterate until the BufferedReader
			 * return null which means there's no more data to read. Each line will
			 * appended to a StringBuilder and returned as String.
			 */
			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
			StringBuilder sb = new StringBuilder();

			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
				return "IOERROR";
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return sb.toString();
		}
		catch (Exception ex) {
			return "";
		}
	}

}
