// Stand-in for the school's backend (which can't be had): its in-memory data, seeded from stubs/seed.json.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The school: typed collections below are filled from the seed file's keys of the same name. An area that needs a
 * collection of its own uses list("key", Its.class) (filled from the seed key "key", or empty) instead of a new field.
 * Endpoints run one at a time while holding this store's lock; code elsewhere (tests) should synchronize on it too.
 */
public class Store {

	/** Where images and other stored files are served (seed names and uploads); the app's own static host. */
	public static final String STATIC_URL = "http://203.0.113.10/static/";
	public static final String UPLOAD_URL = "http://203.0.113.10/upload/";

	public static class School {
		public int id;
		public String schoolName;
	}

	public static class Teacher {
		public int id;
		public String cellphone;
		public String password;
		public String teacherName = "";
		/** 0 not set, 1 male, 2 female. */
		public int sex;
		public int schoolAge;
		public String teacherInfo = "";
		public String headImg = STATIC_URL + "head_default.png";
		/** Push switches: 0 on, 1 off. */
		public int isSystem;
		public int isNews;
		public double balance;
		public int schoolId;
		/** IM user ids of the friends ("t2", "s1"). */
		public List<String> friends = new ArrayList<>();

		/** IM user id: "t" + id. */
		public String imId() {
			return "t" + id;
		}
	}

	/** A parent's account (the parents' app); its IM user id is "s" + id. */
	public static class Parent {
		public int id;
		public String cellphone;
		public String userName = "";
		public String headImg = STATIC_URL + "head_default.png";
		/** The parent's relation to the child ("父亲"). */
		public String relation = "";

		public String imId() {
			return "s" + id;
		}
	}

	public static class Student {
		public int id;
		public String studentName;
		public int sex;
		public int classId;
		public int parentId;
		public String headImg = STATIC_URL + "head_default.png";
	}

	public static class Clazz {
		public int id;
		public String className;
		public int schoolId;
		public int classMasterId;
		public List<Integer> teacherIds = new ArrayList<>();
		/** The class's IM group, 0 if none. */
		public int groupId;
	}

	public static class Course {
		public int id;
		public String courseName;
	}

	public static class Bank {
		public int id;
		public String bankName;
		public String bankLogo;
	}

	/** An IM group; members are IM user ids. */
	public static class Group {
		public int id;
		public String groupName;
		/** The owner's IM user id. */
		public String groupMaster;
		public String groupImg = STATIC_URL + "group_default.png";
		public String createTime;
		public String groupQrCode;
		/** "1" a class group, "0" an ordinary one. */
		public String groupType = "0";
		public int classId;
		public List<String> members = new ArrayList<>();
		/** Muted members' IM user ids. */
		public List<String> gagged = new ArrayList<>();
	}

	/** Texts by type (0 register agreement, 1 service agreement, 2 help centre, 4 about us) and platform. */
	public static class Brochure {
		public int type;
		public int platform;
		public String content;
	}

	public static class Version {
		public int id;
		public String name;
		public String version;
		public String versionDes;
		/** A file name under STATIC_URL (the app prefixes it). */
		public String downloadLink;
		public int type;
		public int isDelete;
		public long createTime;
	}

	public static class Advert {
		public int id;
		public String img;
		public String createDate;
		/** The class whose notices show it; 0 for every class. */
		public int classesId;
		public String title = "";
		/** 0 a link (opened on a tap), 1 an image only. */
		public int type;
		public String link = "";
		/** Taps counted by advertisement/click. */
		public int clicks;
	}

	/** A teacher or a parent as the IM screens show them. */
	public static class Contact {
		public int id;
		public String userId;
		public String userName;
		public String headImg;
		public String phone;
	}

	/** A stored file, served at STATIC_URL or UPLOAD_URL + name. */
	public static class StoredFile {
		public final String contentType;
		public final byte[] bytes;

		public StoredFile(String contentType, byte[] bytes) {
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	// ---- seeded collections (seed keys of the same names) ----
	public School school;
	public List<Teacher> teachers = new ArrayList<>();
	public List<Parent> parents = new ArrayList<>();
	public List<Student> students = new ArrayList<>();
	public List<Clazz> classes = new ArrayList<>();
	public List<Course> courses = new ArrayList<>();
	public List<Bank> banks = new ArrayList<>();
	public List<Group> groups = new ArrayList<>();
	public List<Brochure> brochures = new ArrayList<>();
	public Version version;
	public List<Advert> adverts = new ArrayList<>();
	/** Names of the PNGs generated at load and served under STATIC_URL. */
	public List<String> images = new ArrayList<>();

	// ---- runtime state ----
	/** Login token -> teacher id. */
	public final transient Map<String, Integer> tokens = new HashMap<>();
	/** Phone -> the last SMS code sent to it. */
	public final transient Map<String, String> smsCodes = new HashMap<>();
	/** Phones whose forgotten-password code was checked (teacher/setNewPassword may then run once). */
	public final transient Set<String> passwordResetPhones = new HashSet<>();
	/** "static/<name>" or "upload/<name>" -> file. */
	public final transient Map<String, StoredFile> files = new LinkedHashMap<>();

	private transient JsonObject seed = new JsonObject();
	private final transient Map<String, List<?>> extraLists = new HashMap<>();
	private final transient Map<String, Object> extraObjects = new HashMap<>();
	private transient int lastId = 1000;
	private final transient SecureRandom random = new SecureRandom();

	/** Loads the seed file: system property backend.seed, else stubs/seed.json under the working directory. */
	public static Store load() {
		String configured = System.getProperty("backend.seed");
		Path path = configured != null ? Paths.get(configured) : Paths.get("stubs", "seed.json");
		if (!Files.exists(path)) {
			// run from elsewhere: look beside the compiled classes (target/test-classes -> ../../stubs)
			try {
				File dir = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
				for (; dir != null && !Files.exists(path); dir = dir.getParentFile()) {
					path = dir.toPath().resolve("stubs").resolve("seed.json");
				}
			} catch (Exception e) {
				throw new IllegalStateException("seed.json not found", e);
			}
		}
		try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			JsonObject seed = JsonParser.parseReader(r).getAsJsonObject();
			Store s = Json.GSON.fromJson(seed, Store.class);
			s.seed = seed;
			for (String name : s.images) {
				s.files.put("static/" + name, new StoredFile("image/png", png(name)));
			}
			for (Group g : s.groups) {
				GroupArea.putQrCode(s, g);
			}
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A collection of an area's own type, filled once from the seed key (empty if the seed has none). */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> list(String key, Class<T> type) {
		List<?> l = extraLists.get(key);
		if (l == null) {
			List<T> nl = new ArrayList<>();
			JsonElement e = seed.get(key);
			if (e != null && e.isJsonArray()) {
				for (JsonElement item : e.getAsJsonArray()) {
					nl.add(Json.GSON.fromJson(item, type));
				}
			}
			extraLists.put(key, nl);
			l = nl;
		}
		return (List<T>) l;
	}

	/** A single object of an area's own type, read once from the seed key (a new one if the seed has none). */
	@SuppressWarnings("unchecked")
	public synchronized <T> T object(String key, Class<T> type) {
		Object o = extraObjects.get(key);
		if (o == null) {
			JsonElement e = seed.get(key);
			try {
				o = e != null ? Json.GSON.fromJson(e, type) : type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException(ex);
			}
			extraObjects.put(key, o);
		}
		return (T) o;
	}

	/** A new id, unique across all collections (seed ids stay below 1000). */
	public synchronized int nextId() {
		return ++lastId;
	}

	// ---- lookups ----

	public Teacher teacherById(int id) {
		for (Teacher t : teachers) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	public Teacher teacherByPhone(String cellphone) {
		for (Teacher t : teachers) {
			if (t.cellphone.equals(cellphone)) {
				return t;
			}
		}
		return null;
	}

	public Parent parentById(int id) {
		for (Parent p : parents) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	public Student studentById(int id) {
		for (Student s : students) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	public Clazz classById(int id) {
		for (Clazz c : classes) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	public Group groupById(int id) {
		for (Group g : groups) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	/** The teacher ("t"+id) or parent ("s"+id) behind an IM user id, or null. */
	public Contact contact(String imId) {
		if (imId == null || imId.length() < 2) {
			return null;
		}
		int id;
		try {
			id = Integer.parseInt(imId.substring(1));
		} catch (NumberFormatException e) {
			return null;
		}
		Contact c = new Contact();
		c.id = id;
		c.userId = imId;
		if (imId.charAt(0) == 't') {
			Teacher t = teacherById(id);
			if (t == null) {
				return null;
			}
			c.userName = t.teacherName;
			c.headImg = t.headImg;
			c.phone = t.cellphone;
		} else if (imId.charAt(0) == 's') {
			Parent p = parentById(id);
			if (p == null) {
				return null;
			}
			c.userName = p.userName;
			c.headImg = p.headImg;
			c.phone = p.cellphone;
		} else {
			return null;
		}
		return c;
	}

	// ---- tokens, SMS codes, files ----

	/** A new login token for the teacher (each login gets a new one; older ones stay valid). */
	public synchronized String newToken(Teacher t) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, t.id);
		return token;
	}

	public synchronized Teacher teacherByToken(String token) {
		Integer id = token == null ? null : tokens.get(token);
		return id == null ? null : teacherById(id);
	}

	/** The IM token of a user: "im-" + IM user id (the IM stand-in reads the user id back from it). */
	public static String imToken(String imId) {
		return "im-" + imId;
	}

	/** A random 6-digit code "sent" to the phone: kept for the phone and written to the log. */
	public synchronized String newSmsCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		BackendServer.log("SMS to " + phone + ": code " + code);
		return code;
	}

	/** True if the code is the one last sent to the phone; a matching code is used up. */
	public synchronized boolean useSmsCode(String phone, String code) {
		if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
			return false;
		}
		smsCodes.remove(phone);
		return true;
	}

	/** Keeps an uploaded file and answers the URL it is served at. */
	public synchronized String putUpload(Req.Part part) {
		String name = nextId() + "_" + (part.filename == null || part.filename.isEmpty() ? "file" : new File(part.filename).getName());
		files.put("upload/" + name, new StoredFile(part.contentType == null ? "application/octet-stream" : part.contentType, part.bytes));
		return UPLOAD_URL + name;
	}

	/** A small generated PNG, its colour taken from the name. */
	static byte[] png(String name) {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f));
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.WHITE);
		g.fillOval(28, 16, 40, 40);
		g.fillOval(14, 60, 68, 56);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
