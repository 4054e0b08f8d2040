package costub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Stand-in CO workflow server for tests and local runs; not the real server. One JSON line per
 * request ({"ver":4|6,"cmd":"[addr].[0.0.code.0.0.0].Name(args)"}), one JSON line per reply
 * ({"type","text","data"}, type 0 is success). Users, the flow, the DES login key and the
 * attachments come from seed.json; instances, tasks and counters are kept in memory.
 */
public class CoStubServer {
	private static final Pattern COMMAND = Pattern.compile("\\[(.*?)\\]\\.\\[0\\.0\\.(\\d+)\\.0\\.0\\.0\\]\\.(\\w+)\\((.*)\\)", Pattern.DOTALL);

	private final JSONObject seed;
	private final JSONObject flow;
	private final Map<String, JSONObject> steps = new HashMap<>();
	private final Map<Integer, Task> tasks = new HashMap<>();
	/** Each instance's latest task; task id 0 once the instance has ended. */
	private final Map<String, Task> instances = new HashMap<>();
	private final Map<String, Integer> counters = new HashMap<>();
	private int lastTaskId;

	private static class Task {
		final int id;
		final String slid;
		final JSONObject step;
		boolean open;

		Task(int id, String slid, JSONObject step) {
			this.id = id;
			this.slid = slid;
			this.step = step;
			this.open = id != 0;
		}
	}

	CoStubServer() throws IOException {
		try (InputStream in = CoStubServer.class.getResourceAsStream("seed.json")) {
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		flow = seed.getJSONObject("flow");
		for (Object step : flow.getJSONArray("steps")) {
			steps.put(((JSONObject) step).getString("id"), (JSONObject) step);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = open(Integer.parseInt(args[0]), false);
		System.out.println("CO stand-in server listening on 127.0.0.1:" + port);
	}

	/**
	 * Starts a server on a free port of 127.0.0.1 in a daemon thread.
	 * @return the port
	 */
	public static int start() throws IOException {
		return open(0, true);
	}

	private static int open(int port, boolean daemon) throws IOException {
		CoStubServer server = new CoStubServer();
		ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket socket = serverSocket.accept()) {
					socket.setSoTimeout(10000);
					String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
					JSONObject request = JSON.parseObject(line);
					String reply = server.handle(request.getIntValue("ver"), request.getString("cmd")).toJSONString() + "\n";
					socket.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					System.err.println("CO stand-in server: " + e);
				}
			}
		}, "co-stub-server");
		thread.setDaemon(daemon);
		thread.start();
		return serverSocket.getLocalPort();
	}

	synchronized JSONObject handle(int ver, String cmd) {
		JSONObject reply = new JSONObject();
		try {
			Matcher m = COMMAND.matcher(cmd);
			if (!m.matches()) {
				throw new IllegalArgumentException("bad command: " + cmd);
			}
			String[] args = m.group(4).split(",");
			Object data;
			switch (m.group(3)) {
				case "login": data = login(ver, args[0], args[1]); break;
				case "FlowSave": data = flowSave(args[0], args[1]); break;
				case "FlowTran": data = state(openTask(args[0], args[1])); break;
				case "FlowSend": data = flowSend(ver, openTask(args[0], args[1])); break;
				case "SendCommit": data = sendCommit(m.group(4)); break;
				case "RefreshFlow": data = state(instance(args[0])); break;
				case "RefreshAffix": data = seed.getJSONObject("affix").getOrDefault(args[0], new JSONArray()); break;
				case "GetCoder": data = getCoder(ver, counters.merge(args[0], 1, Integer::sum)); break;
				default: throw new IllegalArgumentException("unknown command: " + m.group(3));
			}
			reply.put("type", 0);
			reply.put("text", "");
			reply.put("data", data instanceof String ? data : JSON.toJSONString(data));
		} catch (Exception e) {
			reply.put("type", 1);
			reply.put("text", e.getMessage());
			reply.put("data", "");
		}
		return reply;
	}

	private String login(int ver, String code, String password) throws Exception {
		if (ver == 6) {
			code = desDecrypt(code);
			password = desDecrypt(password);
		}
		for (Object o : seed.getJSONArray("users")) {
			JSONObject user = (JSONObject) o;
			if (user.getString("code").equals(code) && user.getString("password").equals(password)) {
				return user.getString("id");
			}
		}
		throw new IllegalArgumentException("用户名或密码错误");
	}

	private String desDecrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		byte[] key = seed.getString("desKey").getBytes(StandardCharsets.UTF_8);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	private JSONObject flowSave(String slid, String flowId) {
		if (!flow.getString("id").equals(flowId) || instances.containsKey(slid)) {
			throw new IllegalArgumentException("流程不存在或实例已存在: " + slid + "," + flowId);
		}
		return state(newTask(slid, flow.getJSONArray("steps").getJSONObject(0)));
	}

	private Task newTask(String slid, JSONObject step) {
		Task task = new Task("结束".equals(step.getString("name")) ? 0 : ++lastTaskId, slid, step);
		tasks.put(task.id, task);
		instances.put(slid, task);
		return task;
	}

	private Task openTask(String slid, String taskId) {
		Task task = tasks.get(Integer.parseInt(taskId));
		if (task == null || !task.open || !task.slid.equals(slid)) {
			throw new IllegalArgumentException("任务不存在或已办结: " + taskId);
		}
		return task;
	}

	private Task instance(String slid) {
		Task task = instances.get(slid);
		if (task == null) {
			throw new IllegalArgumentException("实例不存在: " + slid);
		}
		return task;
	}

	private static JSONObject state(Task task) {
		JSONObject state = new JSONObject(true);
		state.put("slid", task.slid);
		state.put("tachId", task.step.getIntValue("id"));
		state.put("tachName", task.step.getString("name"));
		state.put("taskId", task.id);
		return state;
	}

	/** The next steps of the task's step with their roles; the form id is the task id. */
	private Object flowSend(int ver, Task task) {
		JSONArray tachs = new JSONArray();
		for (Object id : task.step.getJSONArray("next")) {
			JSONObject next = steps.get(id.toString());
			JSONObject tach = new JSONObject(true);
			tach.put("id", ver == 6 ? next.getInteger("id") : next.getString("id"));
			tach.put("text", next.getString("name"));
			if (ver == 6) {
				tach.put("_link", task.step.getString("id") + "-" + id);
			} else {
				tach.put("data", String.valueOf(task.id));
				tach.put("fway", "0");
				tach.put("subm", "0");
			}
			JSONArray roles = new JSONArray();
			for (Object role : next.getJSONArray("roles")) {
				roles.add(new JSONObject().fluentPut("id", ((JSONObject) role).getString("id")));
			}
			tach.put("children", roles);
			tachs.add(tach);
		}
		if (ver != 6) {
			return tachs;
		}
		return new JSONObject(true).fluentPut("data", String.valueOf(task.id)).fluentPut("er", 0)
				.fluentPut("flow", flow.getIntValue("id")).fluentPut("recv", tachs.size()).fluentPut("tach", tachs);
	}

	/** Closes the task named by the form id and opens one at the step named by the first obj. */
	private JSONObject sendCommit(String xml) throws Exception {
		Element form = DocumentHelper.parseText(xml).getRootElement();
		Task task = tasks.get(Integer.parseInt(form.attributeValue("id")));
		if (task == null || !task.open) {
			throw new IllegalArgumentException("任务不存在或已办结: " + form.attributeValue("id"));
		}
		String stepId = form.element("obj").attributeValue("id");
		if (!task.step.getJSONArray("next").contains(Integer.valueOf(stepId))) {
			throw new IllegalArgumentException("不是下一环节: " + stepId);
		}
		task.open = false;
		return state(newTask(task.slid, steps.get(stepId)));
	}

	private static Object getCoder(int ver, int value) {
		JSONArray obj = new JSONArray();
		obj.add(new JSONObject().fluentPut(ver == 6 ? "val" : "value", String.valueOf(value)));
		if (ver == 6) {
			return new JSONObject().fluentPut("obj", obj);
		}
		return new JSONArray().fluentAdd(new JSONObject().fluentPut("form", new JSONArray().fluentAdd(new JSONObject().fluentPut("obj", obj))));
	}
}
