// Stand-in for the school's backend (which can't be had): each teacher's own list of tool links.
package backend;

import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;

public final class ToolArea {

	private ToolArea() {
	}

	/** A tool link on a teacher's list (ToolListBean). */
	public static class Tool {
		public int id;
		public int teacherId;
		public String toolName = "";
		/** An image URL, or "" for the app's own picture. */
		public String icon = "";
		/** "1": added by the teacher. */
		public String way = "1";
		public String linkURL = "";
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("tools/getToolList", ToolArea::list);
		routes.put("tools/updateOrEdit", ToolArea::updateOrEdit);
		routes.put("tools/delToolById", ToolArea::delete);
	}

	public static List<Tool> tools(Store store) {
		return store.list("tools", Tool.class);
	}

	/** token -> the teacher's tools [{id, toolName, icon, way, linkURL}] in the order added. */
	static String list(Req req) {
		Store.Teacher t = req.requireTeacher();
		JsonArray list = new JsonArray();
		for (Tool tool : tools(req.store())) {
			if (tool.teacherId == t.id) {
				list.add(Json.obj("id", tool.id, "toolName", tool.toolName, "icon", tool.icon, "way", tool.way,
						"linkURL", tool.linkURL));
			}
		}
		return Json.ok(list);
	}

	/** token, toolName, toolURL, type ("0" add; "1" edit the teacher's tool toolId). */
	static String updateOrEdit(Req req) {
		Store.Teacher t = req.requireTeacher();
		String name = req.param("toolName", "").trim();
		String url = req.param("toolURL", "").trim();
		if (name.isEmpty()) {
			return Json.fail("请输入工具名称");
		}
		if (url.isEmpty()) {
			return Json.fail("请输入工具链接");
		}
		Tool tool;
		if ("1".equals(req.param("type"))) {
			tool = own(req, t);
		} else {
			tool = new Tool();
			tool.id = req.store().nextId();
			tool.teacherId = t.id;
			tools(req.store()).add(tool);
		}
		tool.toolName = name;
		tool.linkURL = url;
		return Json.ok();
	}

	/** token, toolId: removes the teacher's tool. */
	static String delete(Req req) {
		Store.Teacher t = req.requireTeacher();
		tools(req.store()).remove(own(req, t));
		return Json.ok();
	}

	private static Tool own(Req req, Store.Teacher t) {
		int id = req.intParam("toolId", -1);
		for (Tool tool : tools(req.store())) {
			if (tool.id == id && tool.teacherId == t.id) {
				return tool;
			}
		}
		throw new Json.Fail("工具不存在");
	}
}
