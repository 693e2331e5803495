/*
 * Android service that runs a small local HTTP relay for one upstream stream URL. setUrl parses
 * the upstream address into host, scheme, port and path. startServer listens on port 46000 and
 * hands each incoming connection to its own thread. That thread reads the client's request header,
 * sends a fresh GET upstream that forwards only the Range header, then relays the upstream
 * response. The relayed response keeps the header lines, adds a DLNA content features line, and is
 * followed by the body. getStreamUrl gives clients the address of this relay on the device's IPv4
 * address. setUrl must be called before clients connect; until then every connection is closed at
 * once.
 */
package com.beldalor.yttv;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.UnsupportedAddressTypeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocketFactory;

public class RestreamService extends Service {
    private String url;
    /**
     * The same port is used by startServer to bind and by getStreamUrl to build the local URL.
     */
    private int listenPort = 46000;
    /**
     * startServer checks this flag to skip a second start. The accept loop keeps running while it
     * is true, and stopServer clears it.
     */
    boolean running = false;
    /**
     * Set only by setUrl. Connection threads check it before touching host, port or path.
     */
    boolean configured = false;
    String host;
    boolean secure;
    int port;
    String path;
    
    private Pattern urlPattern = Pattern.compile("^http(s?)://([^/:]*)(:(\\d*))?(/.*)$");

    protected LocalBinder binder = new LocalBinder(this);

    /**
     * Walks the interfaces in enumeration order and returns the first address that is IPv4 and not
     * loopback. It returns null when there is none or when listing interfaces throws.
     */
    public static InetAddress getLocalIpv4Address() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = iface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Parses the upstream URL and marks the relay as configured. If the URL does not match the
     * pattern, the first group call throws IllegalStateException and configured stays unchanged.
     */
    final void setUrl(String streamUrl) {
        this.url=streamUrl;
        Matcher m = urlPattern.matcher(url);
        m.matches();
        
        host = m.group(2);
        secure = m.group(1).length() != 0;
        if(m.group(4) != null && m.group(4).length() != 0) {
            this.port = Integer.parseInt(m.group(4));
        } else {
            if(secure) {
                this.port = 443;
            } else {
                this.port = 80;
            }
        }
        path = m.group(5);
        configured = true;
    }
    /**
     * With an interface name, returns that interface's first IPv4 address. Otherwise, or if it has
     * none, it falls back to getLocalIpv4Address and throws UnsupportedAddressTypeException when
     * that returns null.
     */
    private static Inet4Address getInterfaceAddress(String iface) throws SocketException {
        if (iface != null) {
            final NetworkInterface networkInterface = NetworkInterface.getByName(iface);
            for (final Enumeration<InetAddress> addresses = networkInterface.getInetAddresses(); addresses.hasMoreElements();) {
                final InetAddress address = addresses.nextElement();
                if (address instanceof Inet4Address) {
                    return (Inet4Address) address;
                }
            }
        }
        InetAddress localAddress = getLocalIpv4Address();
        if (!(localAddress instanceof Inet4Address)) {
            throw new UnsupportedAddressTypeException();
        }
        return (Inet4Address) localAddress;
    }
    
    private ServerSocket serverSocket;
    /**
     * Closing the server socket makes the blocked accept call throw, which ends the accept loop.
     * Connections already being relayed keep running on their own threads.
     */
    final void stopServer() {
        try {
            running = false;
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds an http URL from this device's IPv4 address, listenPort and a fixed file path. It
     * returns null when no IPv4 address can be found.
     */
    final String getStreamUrl() {
        try {
            return "http://" + getInterfaceAddress(null).getHostAddress() + ":" + listenPort + "/youtube_com_direct_stream_rNhXU_SNFPDc8gf3wICYCQ.mp4";
        } catch (Exception e1) {
        }
       
        return null;  
    }
    /**
     * Returns at once if the accept loop is already running, and gives up with a stack trace if
     * the port cannot be bound.
     */
    final void startServer() {
        if(running)
            return;
        try {
            serverSocket = new ServerSocket(listenPort);
            
            System.out.println("Listening :" + listenPort);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The loop uses a local copy, so it keeps accepting on the socket it started with even if
        // the field is later reassigned.
        final ServerSocket ss = serverSocket;

        Thread restreamer = new Thread(new Runnable() {
            public void run() {
                running = true;
                while (running) {
                    try {
                        // Blocks until a client connects. Each client is then served on a new
                        // thread, so a slow stream never holds up later clients.
                        final Socket socket = ss.accept();

                        (new Thread(new Runnable() {

                            public void run() {
                                // A client that arrives before setUrl has run is closed without a
                                // response.
                                if(!configured) {
                                    try {
                                        socket.close();
                                    } catch (Exception e1) {
                                      
                                    }
                                    return;
                                }
                                {
                                    Socket upstream = null;
                                    try {
                                        // The upstream socket uses SSL when the URL was https and
                                        // a plain socket otherwise. It is opened before the
                                        // client's request is read.
                                        InputStream is = socket.getInputStream();
                                        OutputStream os = socket.getOutputStream();

                                        // now connect to upstream server

                                        upstream = secure ? SSLSocketFactory.getDefault().createSocket(host, port) : new Socket(host, port);
                                        InputStream iss = upstream.getInputStream();
                                        OutputStream oss = upstream.getOutputStream();

                                        // Only the client's Range line is kept, so seeking
                                        // requests reach the upstream server while all other
                                        // client headers are dropped.
                                        String range = readRangeHeader(is);

                                        // send a new request upstream, forwarding
                                        // only the Range header
                                        StringBuilder sb = new StringBuilder();
                                        String eol = "\r\n";
                                        sb.append("GET " + path + " HTTP/1.1" + eol);
                                        sb.append("Host: " + host);
                                        // Every port except 80 is added to Host, so a default
                                        // https URL sends "Host: h:443".
                                        if(port != 80)
                                            sb.append(":"+port);
                                        sb.append(eol);
                                        if(range != null) 
                                            sb.append(range+eol);
                                        
                                        sb.append(eol);
                                        oss.write(sb.toString().getBytes());
                                        oss.flush();

                                        relayResponse(iss, os);

                                    } catch (IOException e) {

                                    } finally {
                                        // Runs on success and on failure, so both sockets are
                                        // closed whenever relaying ends. IOExceptions during
                                        // relaying are swallowed here.
                                        try {
                                            socket.close();
                                            if (upstream != null)
                                                upstream.close();
                                        } catch (IOException e) {

                                        }

                                    }
                                }
                            }
                            // Reads the client's request in chunks until a chunk contains the
                            // blank line that ends the header. It then joins the kept bytes and
                            // returns the first line starting with "range:" in any letter case, or
                            // null if there is none.
                            private String readRangeHeader(InputStream is) throws IOException {
                                List<byte[]> l = new ArrayList<byte[]>();
                                int totalLen = 0;
                                boolean hdr = false;
                                while(hdr == false) {
                                    byte[] buf = new byte[16384];
                                    int len = is.read(buf);
                                    if(len < 0) {
                                        throw new IOException("Connection closed before end of request header");
                                    }
                                    if(len > 0) {
                                        // Once the blank line is found in a chunk, only that
                                        // chunk's bytes up to that point are kept, and anything
                                        // after it is ignored.
                                        for(int i=0;i<len-3;i++) {
                                            if(buf[i] == '\r' && buf[i+1] == '\n' && buf[i+2] == '\r' && buf[i+3] == '\n') {
                                                hdr = true;
                                                len = i+3; //so that subsequent code parses properly
                                            }
                                        }
                                        l.add(Arrays.copyOf(buf, len));
                                        totalLen += len;
                                        // For example, two reads of 9000 bytes without a blank
                                        // line total 18000, which is at least 16384, so the
                                        // request is rejected.
                                        if(!hdr && totalLen >= buf.length) {
                                            throw new IOException("Request header too large");
                                        }
                                    }
                                }
                                
                                byte[] result = new byte[totalLen];
                                int offset = 0;
                                for(int a=0;a<l.size();a++) {
                                    byte[] b = l.get(a);
                                    System.arraycopy(b,0, result, offset, b.length);
                                    offset += b.length;
                                }
                                
                                // Decoded with the platform default charset before being split
                                // into lines.
                                String header = new String(result);
                                String lines[] = header.split("\r\n");
                                for(int i=0;i<lines.length;i++) {
                                    if(lines[i].toLowerCase().startsWith("range:")) {
                                        return lines[i];
                                    }
                                }
                                return null;
                            }

                            // Reads the upstream response header the same way the request header
                            // is read, but with no size limit. It writes that header to the client
                            // with one added line, then relays the body.
                            private void relayResponse(InputStream iss, OutputStream os)
                                    throws IOException {
                                boolean hdr = false;
                                //read the response header
                                byte[] pad = null;
                                List<byte[]> l = new ArrayList<byte[]>();
                                int totalLen = 0;
                                while(hdr == false) {
                                    byte[] buf = new byte[16384];
                                    int len = iss.read(buf);
                                    if(len < 0) {
                                        throw new IOException("Connection closed before end of response header");
                                    }
                                    if(len > 0) {
                                        for(int i=0;i<len-3;i++) {
                                            if(buf[i] == '\r' && buf[i+1] == '\n' && buf[i+2] == '\r' && buf[i+3] == '\n') {
                                                hdr = true;
                                                // Body bytes that arrive in the same read as the end
                                                // of the header are saved here. For example, a
                                                // 1000-byte read whose blank line starts at index
                                                // 296 leaves 1000 - 300 = 700 bytes.
                                                pad = new byte[len-(i+4)];
                                                System.arraycopy(buf, i+4, pad, 0, len-(i+4));
                                                len = i+3; //so that subsequent code parses properly
                                            }
                                        }
                                        l.add(Arrays.copyOf(buf, len));
                                        totalLen += len;
                                    }
                                }
                                
                                byte resp[] = new byte[totalLen];
                                int offset = 0;
                                for(int i=0;i<l.size();i++) {
                                    byte b[] = l.get(i);
                                    System.arraycopy(b,0, resp,offset, b.length);
                                    offset += b.length;
                                }
                               
                                
                                String str = new String(resp);
                                String[] strs = str.split("\r\n");
                                // without a Content-Length the body runs until upstream closes
                                long length = Long.MAX_VALUE;
                                int i;
                                for(i=0;i<strs.length;i++) {
                                    
                                    if(strs[i].toLowerCase().startsWith("content-length: ")) {
                                          // Only the exact form "content-length: " with one space
                                          // is matched; for example, "Content-Length: 5000" sets
                                          // length to 5000.
                                          length = Long.parseLong(strs[i].split(": ")[1]);
                                    }
                                    // Skips fragments shorter than 3 characters, such as the lone
                                    // CR left at the end of the kept header bytes. All real header
                                    // lines, including the status line, are passed through.
                                    if(strs[i].length() >= 3) {
                                        os.write(strs[i].getBytes());
                                        os.write('\r');
                                        os.write('\n');
                                    }
                                    
                                }
                                
                                //append the DLNA content features header
                                String DLNA_CONTENT_FEATURES = "DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;"+
                                        "DLNA.ORG_OP=01;";     
                                // Added after the upstream headers, followed by the blank line
                                // that ends the relayed header.
                                os.write(("ContentFeatures.dlna.org:"+DLNA_CONTENT_FEATURES).getBytes());
                                os.write('\r');
                                os.write('\n');
                                os.write('\r');
                                os.write('\n');
                                
                                //now write first read remainder (if any)
                                long bytesRead = 0;
                                // The early body bytes count toward Content-Length, so the loop
                                // below reads only the rest.
                                if(pad!= null) {
                                    bytesRead += pad.length;
                                    os.write(pad);
                                }
                                //read remainder
                                
                                byte[] b = new byte[16384];
                                // With length 5000 and 700 early bytes, the loop stops after 4300
                                // more bytes or when upstream closes, whichever comes first.
                                while(bytesRead < length) {
                                    int read = iss.read(b);
                                    if(read < 0) 
                                        break;
                                    os.write(b,0,read);
                                    bytesRead += read;
                                }
                            }

                        })).start();

                    } catch (IOException e) {
                        // Thrown when stopServer closes the socket; the loop then ends.
                        break;
                    }

                }
            }
        });
        restreamer.start();
    }
    @Override
    public IBinder onBind(Intent i) {
        // Every bind gets the same binder instance, created with this service.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
