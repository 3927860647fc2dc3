/*
 * Runs a small HTTP server on localhost that waits for an authorization redirect. start binds the
 * first free port from 9876 upward and registers this handler on the callback path. handle gathers
 * the query and form parameters into the shared map, replies with a bundled HTML page and sets
 * done. awaitCallback blocks the caller until done is set or the callback reports cancellation.
 * getPostParameters then gives the gathered values, and stop shuts the server down.
 */
package imageviewer.dropbox;

import com.dropbox.core.DbxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import elrono.progress.AuthCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class LocalAuthServer implements HttpHandler
{
	protected HttpServer server=null;
	/**
	 * This is the port the server is bound to. start resets it to 9876 and adds one after each
	 * failed bind, so getPort is meaningful only after start succeeds.
	 */
	protected int port=9876;
	/**
	 * Maps each decoded parameter name to its decoded value. It is filled by callback requests on
	 * the server's threads and read by getPostParameters on the caller's thread.
	 */
	protected Map parameters=new HashMap();
	/**
	 * This is set in handle's finally block, even when parsing or replying failed, and
	 * awaitCallback polls it.
	 */
	protected boolean done=false;
	/**
	 * This monitor only wakes awaitCallback early; that loop also rechecks done every second.
	 */
	protected final Object lock=new Object();
	public int getPort()
	{
		return(port);
	}
	
	public void start() throws DbxException
	{
		boolean started=false;
		port=9876;
		long startTime=System.currentTimeMillis();
		// try successive ports for up to five seconds
		while (!started && System.currentTimeMillis()-startTime<=5000)
		{
			try
			{
				// A null address creates an unbound server, so a bind failure on one port can be
				// caught and the next port tried.
				server=HttpServer.create(null,0);

			    server.bind(new InetSocketAddress("localhost",port),0);
				
				
				started=true;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				started=false;
				// A server that failed to bind is stopped and cleared before the port number is
				// raised. Example: if 9876 and 9877 are taken, the loop binds 9878.
				if (server!=null)
				{
					server.stop(0);
					server=null;
				}
				port++;
			}
		}
		if (!started)
		{
			// This is reached only when five seconds pass without any successful bind.
			throw(new DbxException("Unable to start the local HTTP server for authorization callback"));
		}
		// A failure to register the context or start the server is only printed, and start still
		// returns normally.
		try
		{
			server.createContext("/ViewerEmbeddedServer/AuthorizeCallback",this);
			// With a cached thread pool, handle runs on pool threads and not on the thread that
			// called start or awaitCallback.
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void stop()
	{
		if (server!=null)
		{
			// The delay is in seconds: exchanges in progress get up to one second to finish.
			// Clearing the field makes a second stop do nothing.
			server.stop(1);
			server=null;
		}
	}
	
    public void handle(HttpExchange exchange)
    {
    	try
    	{
    		// The map is attached to the exchange so the parse helpers can reach it through the
    		// exchange alone.
    		exchange.setAttribute("GetPostParameters",parameters);
    		// The query is parsed before the body, so a name present in both ends up with the
    		// body's value, since put overwrites.
    		parseQueryParameters(exchange);
        	parsePostParameters(exchange);
        	// drain whatever is left of the request body
        	InputStream bodyStream=exchange.getRequestBody();
        	int c=0;
        	int nread=0;
        	while((c=bodyStream.read())!=-1)
        	{
        		nread++;
        	}
        	bodyStream.close();
	       	setContentType(exchange, "text/html");
	       	// A length of 0 tells HttpServer that the body has no fixed length and is sent
	       	// chunked.
	       	exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
	       	InputStream inputStream=getClass().getResourceAsStream("/imageviewer/export/dropbox/DropboxAuthOK.htm");
	       	OutputStream responseStream=exchange.getResponseBody();
	       	byte[] buffer=new byte[1024];
	       	int bytes=-1;
	       	// Copies the page 1 KB at a time until read stops returning bytes.
	       	while ((bytes=inputStream.read(buffer))>0)
	       	{
	       		responseStream.write(buffer,0,bytes);
	       	}
	       	inputStream.close();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	finally
    	{
    		// Because this runs in finally, a failed request still releases awaitCallback and does
    		// not leave it waiting.
    		done=true;
    		synchronized(lock)
    		{
    			lock.notifyAll();
    		}
    		exchange.close();
    	}
    }
    
	/**
	 * A null callback means waiting only for done. Each one-second wait bounds how long a
	 * cancellation goes unnoticed when no notify arrives.
	 */
	public void awaitCallback(AuthCallback callback)
	{
		while(!done)
    	{
			synchronized(lock)
			{
				try
				{
					lock.wait(1000);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			if (callback!=null && callback.isCancelled())
			{
				break;
			}
    	}
	}
	
    /**
     * Returns a new map in servlet style, with each value wrapped in a one-element String array.
     * Names with a null value are left out: "code=abc&flag" gives only code → [abc].
     */
    public Map getPostParameters()
    {
    	Map map=new HashMap();
    	Set keys=parameters.keySet();
    	for(Iterator it=keys.iterator();it.hasNext();)
    	{
    		String key=(String)it.next();
    		String value=(String)parameters.get(key);
    		if (value!=null)
    		{
    			map.put(key,new String[]{value});
    		}
    	}
    	return(map);
    }
    /**
     * Parse the request query parameters and add them to Map.
     */
    private void parseQueryParameters(HttpExchange exchange) throws UnsupportedEncodingException
    {
        Map parameters = (Map) exchange.getAttribute("GetPostParameters");
        URI requestedUri = exchange.getRequestURI();
        String query = requestedUri.getRawQuery();
        parseParameters(query, parameters);
    }
    private void parsePostParameters(HttpExchange exchange) throws IOException
    {
		 // Only POST bodies are parsed, and only their first line is read, as UTF-8 form-encoded
		 // pairs.
		 if ("post".equalsIgnoreCase(exchange.getRequestMethod()))
		 {	      
	        Map parameters = (Map) exchange.getAttribute("GetPostParameters");    
	        InputStreamReader isr =  new InputStreamReader(exchange.getRequestBody(),"utf-8");
	        BufferedReader br = new BufferedReader(isr);
	        String query = br.readLine();
	        parseParameters(query, parameters);
	    }
	}
	/**
	 * Splits on "&" and then on "="; only the first two pieces count, so "a=b=c" stores a → b. A
	 * null query leaves the map unchanged. Decoding turns "+" into a space and %3D into "=".
	 */
	private void parseParameters(String query, Map parameters) throws UnsupportedEncodingException 
	{

	    if (query != null) 
	    {
	        String pairs[] = query.split("[&]");
	        for (String pair : pairs) 
	        {
	            String param[] = pair.split("[=]");
	            String key = null;
	            String value = null;
	            if (param.length > 0) 
	            {
	                key = URLDecoder.decode(param[0],
	                        "utf-8");
	            }
	            if (param.length > 1) 
	            {
	                value = URLDecoder.decode(param[1],
	                        "utf-8");
	            }
	            parameters.put(key, value);
	        }
	    }
	}
    /**
     * set replaces any earlier Content-Type value. Headers must be set before sendResponseHeaders,
     * which handle respects.
     */
    public void setContentType(HttpExchange exchange, String contentType) 
    {
    	exchange.getResponseHeaders().set("Content-Type", contentType);
	}
}
