package com.tallera.cops.socket.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the CO client library: server addresses registered by name, and one request
 * ({"ver","cmd"} as a JSON line) with its reply ({"type","text","data"}) over a socket.
 */
public class SocketSupport {
	private static final Map<String, Object[]> ADDRS = new ConcurrentHashMap<>();

	public static void addAddr(String name, String ip, int port, int timeout) {
		ADDRS.put(name, new Object[] { ip, port, timeout });
	}

	public static JSONObject send(String name, int ver, String cmd) throws IOException {
		Object[] addr = ADDRS.get(name);
		if (addr == null) {
			throw new IOException("no server address named " + name);
		}
		return send((String) addr[0], (Integer) addr[1], (Integer) addr[2], ver, cmd);
	}

	public static JSONObject send(String ip, int port, int timeout, int ver, String cmd) throws IOException {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(ip, port), timeout);
			socket.setSoTimeout(timeout);
			JSONObject request = new JSONObject();
			request.put("ver", ver);
			request.put("cmd", cmd);
			OutputStream out = socket.getOutputStream();
			out.write((request.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
			if (line == null) {
				throw new IOException("no reply from " + ip + ":" + port);
			}
			return JSON.parseObject(line);
		}
	}
}
