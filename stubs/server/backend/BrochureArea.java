// Stand-in for the school's backend (which can't be had): the texts shown in web views (agreements, help, about).
package backend;

import java.util.Map;

final class BrochureArea {

	private BrochureArea() {
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("setting/findBrochureByType", BrochureArea::findByType);
	}

	/** type, platform -> data.object is the text (HTML). */
	static String findByType(Req req) {
		int type = req.intParam("type", -1);
		int platform = req.intParam("platform", 0);
		for (Store.Brochure b : req.store().brochures) {
			if (b.type == type && b.platform == platform) {
				return Json.ok(b.content);
			}
		}
		return Json.fail("暂无内容");
	}
}
