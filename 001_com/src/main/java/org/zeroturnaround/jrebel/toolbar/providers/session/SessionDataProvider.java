/*
 * Builds a browsable tree of the current HTTP session's attributes, or of paths the user has
 * pinned inside them, as DiagnosticsInfo for a toolbar view. A caller first passes the request to
 * setCurrentRequest on the same thread, then calls getDiagnosticsInfo, which finds the per-session
 * preferences, applies the request's command and resolves the roots. Paths are "//"-joined
 * segments such as an encoded map key, "r/<identity hash>", "a/<index>", "p/<page>" or a field
 * name. getFieldValue steps through one segment at a time, while getDiagnosticsObjectTrace lists
 * an object's children through the handle* methods. Containers with more than ten entries are
 * first shown as page nodes, and the resulting TreeElements are sorted before they are added to
 * the answer.
 */
package org.zeroturnaround.jrebel.toolbar.providers.session;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.zeroturnaround.javarebel.ConfigurationFactory;
import org.zeroturnaround.javarebel.DiagnosticsInfo;
import org.zeroturnaround.javarebel.DiagnosticsInfoProvider;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.util.MiscUtil;
import org.zeroturnaround.jrebel.toolbar.RequestNeeded;

public class SessionDataProvider implements DiagnosticsInfoProvider, RequestNeeded {

	protected static final Logger logger = LoggerFactory.getLogger("Toolbar");

	/**
	 * Containers larger than this are split into page nodes; page n covers indexes n*10 through
	 * n*10+9.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * Carries the request from setCurrentRequest to getDiagnosticsInfo on the same thread;
	 * getDiagnosticsInfo clears it once read, so every call needs a fresh setCurrentRequest first.
	 */
	private static final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

	@Override
	public void setCurrentRequest(HttpServletRequest req) {
		currentRequest.set(req);
	}

	/**
	 * Preferences are kept per session; weak keys let an entry go once the container drops the
	 * session. WeakHashMap is not synchronized, so a request takes its lock to read or add an entry.
	 */
	private Map<HttpSession, SessionPreference> cache = new WeakHashMap<HttpSession, SessionPreference>();

	public static final String ID = "sessionData";

	public String getId() {
		return ID;
	}

	@Override
	public DiagnosticsInfo getDiagnosticsInfo(String[] keys) {
		HttpServletRequest req = currentRequest.get();
		// Removing it right away stops a pooled thread from holding this request into an unrelated
		// later call.
		currentRequest.remove();
		// getSession(false) never creates a session, so a request without one gets the error entry
		// rather than a new empty session.
		HttpSession session = req != null ? req.getSession(false) : null;
		if (session == null) {
			return new DiagnosticsInfo("error", "No session found");
		}
		SessionPreference pref;
		synchronized (cache) {
			pref = cache.get(session);
			// One SessionPreference is made per session on first use and reused afterwards, so
			// pins, sorting and filter settings persist between requests.
			if (pref == null) {
				pref = new SessionPreference();
				cache.put(session, pref);
			}
		}
		// The command must be applied before roots are resolved, because a "start" with a new
		// target flips pref.session and a "pin" adds to pref.pins, and getRoot reads both.
		pref.process(req);
		Map<String, Object> roots = getRoot(session, pref);
		DiagnosticsInfo data = new DiagnosticsInfo(getId());
		if (roots == null) {
			pref.addConfiguration(data);
			return data;
		}
		// The calculator is built once over the current roots and reused; process drops it when
		// the target changes so it is rebuilt for the new roots.
		if (pref.stc == null) {
			pref.stc = new SessionTreeCalculator(roots.values().toArray());
		}

		// At most one branch runs; other commands, and "pin" while in session mode, only change
		// preferences and return an entry with no children.
		if ("filter".equals(pref.command) && pref.filter != null) {
			SessionFilter filter = new SessionFilter(roots);
			List<String[]> f = filter.getResults(pref.filter);
			List<TreeElement> result = explodeElementsByFilter(pref, roots, f);
			addToDiagnosticsInfo(data, result);
		} else if ("expand".equals(pref.command) && pref.expand != null) {
			// An expand request is handled as a one-path filter result so both share
			// explodeElementsByFilter.
			List<String[]> s = new ArrayList<String[]>();
			s.add(pref.expand);
			List<TreeElement> result = explodeElementsByFilter(pref, roots, s);
			addToDiagnosticsInfo(data, result);
		} else if ("start".equals(pref.command) || ("pin".equals(pref.command) && !pref.session)) {
			// "p/all" makes handleMap list every root key, with no page nodes and no brackets
			// around names.
			List<TreeElement> result = getDiagnosticsObjectTrace(pref, roots, null, "p/all");
			addToDiagnosticsInfo(data, result);
			pref.addConfiguration(data);
		}

		// Reached on every path that builds children, after all sizes for this answer are
		// computed.
		pref.clearCache();
		return data;
	}

	/**
	 * For each path, walks its segments from the roots and at each step lists the child named by
	 * the next segment, or all children at the last step, so the result holds every level needed
	 * to show that path opened. A shortcut map keyed by a running hash of the segments lets paths
	 * that share a prefix resolve it once and skip children already listed.
	 */
	private List<TreeElement> explodeElementsByFilter(SessionPreference pref, Map<String, Object> roots, List<String[]> paths) {
		List<TreeElement> result = new ArrayList<TreeElement>();
		if (paths.size() == 0) {
			return result;
		}

		Map<Integer, List<Object>> shortcuts = new HashMap<Integer, List<Object>>();

		// go over all elements in paths
		for (String[] key : paths) {
			Object o = roots;
			// The hash chains like a String hash: after "a" then "b" it is
			// 37*(37*1+"a".hashCode())+"b".hashCode(), so equal prefixes reach the same shortcut
			// entry.
			int hash = 1;
			for (int i = 0; i < key.length; i++) {
				if (o == null) {
					logger.log("Object with key '" + key[i] + "' not found");
				} else {
					// At the last segment paramKey is null, which makes the trace list every child
					// of the final object instead of one.
					String paramKey = i + 1 < key.length ? key[i + 1] : null;
					hash = 37 * hash + key[i].hashCode();
					if (shortcuts.containsKey(hash)) {
						// The list holds the resolved object at index 0 followed by each child key
						// already listed under it; a repeated key is skipped so the same child is
						// not emitted twice.
						List<Object> l = shortcuts.get(hash);
						o = l.get(0);
						//already processed
						if (l.contains(paramKey)) {
							continue;
						}
						l.add(paramKey);
					} else {
						o = getFieldValue(o, key[i]);
						List<Object> l = new ArrayList<Object>();
						l.add(o);
						l.add(paramKey);
						shortcuts.put(hash, l);
					}
					// parent is the path up to and including this segment;
					// getDiagnosticsObjectTrace joins it with "//" into parentRef and uses its
					// length as depth.
					String[] parent = new String[i + 1];
					for (int j = 0; j < parent.length; j++) {
						parent[j] = key[j];
					}
					List<TreeElement> newResults = o == null ? new ArrayList<TreeElement>() : getDiagnosticsObjectTrace(pref, o, parent, paramKey);
					// An empty listing means the next segment matched nothing, so the deeper
					// segments of this path are not tried.
					if (newResults.size() == 0) {
						logger.log("Nothing found with '" + key[i] + "' and " + paramKey);
						break;
					}
					result.addAll(newResults);
				}
			}
		}

		logger.log("We have new " + result.size());
		return result;
	}

	/**
	 * In session mode returns the session attributes as they are; otherwise returns a map from
	 * each pin id to a MappedParameter holding the object the pin points at, its display name and
	 * value, and its full path text.
	 */
	private Map<String, Object> getRoot(HttpSession session, SessionPreference pref) {
		Map<String, Object> sessionRoot = getSessionRoot(session);
		if (pref.session) {
			logger.log("We found " + sessionRoot.size() + " session roots");
			return sessionRoot;
		}

		Map<String, Object> result = new HashMap<String, Object>();
		Map<Integer, Object> shortcuts = new HashMap<Integer, Object>();
		Map<Integer, String> parentPath = new HashMap<Integer, String>();
		// Hash 1 is the empty prefix, so the first segment of every pin is resolved against the
		// session root.
		shortcuts.put(1, sessionRoot);
		for (Map.Entry<String, String> pin : pref.pins.entrySet()) {
			Object o = sessionRoot;
			String pinValue = pin.getValue();
			// Pin values are stored as "//"-joined paths; a leading "//" gives an empty first
			// segment, which the loop skips.
			String[] split = pinValue.split("//");
			int hash = 1;
			int lastHash = 1;
			List<TreeElement> newResults = null;
			for (int i = 0; i < split.length; i++) {
				if (split[i].length() == 0) {
					continue;
				}
				lastHash = hash;
				hash = 37 * hash + split[i].hashCode();
				if (shortcuts.containsKey(hash)) {
					o = shortcuts.get(hash);
				} else if (o == null) {
					// An earlier segment resolved to null, so the pin leads nowhere.
					newResults = new ArrayList<TreeElement>();
					break;
				} else {
					// Listing a segment before stepping into it yields the display name used for
					// the tooltip, e.g. names "user" then "address" give "user / address".
					newResults = getDiagnosticsObjectTrace(pref, o, null, split[i]);
					for (TreeElement e : newResults) {
						if (parentPath.get(lastHash) == null) {
							parentPath.put(hash, e.name);
						} else {
							parentPath.put(hash, parentPath.get(lastHash) + " / " + e.name);
						}
					}
					o = getFieldValue(o, split[i]);
					// Resolved objects are cached by prefix hash so later pins sharing the prefix
					// skip the reflection and listing.
					shortcuts.put(hash, o);
				}
			}
			// newResults stays null when every segment came from the cache; the last segment is
			// then listed again from its cached parent so the pin still gets a name and value.
			if (newResults == null) {
				newResults = getDiagnosticsObjectTrace(pref, shortcuts.get(lastHash), null, split[split.length - 1]);
			}
			if (newResults == null || newResults.size() <= 0) {
				logger.info("Pin not found: {}", pin.getValue());
			} else {
				for (TreeElement e : newResults) {
					// Every element is stored under the same pin key, so when several are found
					// only the last one's name and value remain.
					result.put(pin.getKey(), new MappedParameter(o, e.name, e.value, parentPath.get(hash)));
				}
			}
		}
		logger.log("We found " + result.size() + " pinned roots");
		return result;
	}

	// sample object graph shown when rebel.toolbar.test is enabled
	private Object data = new Object() {
		boolean one = true;

		boolean two = true;

		boolean thre = false;

		Boolean threXX = Boolean.TRUE;

		int x = 10;

		String s = "XX";

		int[] xx = { 1, 2, 3, 5, 6, 7, 8, 9, 1, 222, 3, 5, 6, 7, 8, 9, 1, 2, 3, 115, 6, 7, 8, 9 };

		Map<Object, Object> test = new HashMap<Object, Object>();

		Map<Object, Object> orgXXXxxx = test;

		List<Object> test2 = new ArrayList<Object>();

		List<Object> test3 = new ArrayList<Object>();

		{
			// Keys of several kinds, namely null, a plain Object, a string containing '/' and one
			// shaped like an "r/" ref, plus self references, exercise the ref encoding and
			// identity lookups.
			test.put(null, this);
			test.put(new Object(), this);
			test.put("else", new HashMap<Object, Object>());
			test.put("str", "XXXX");
			test.put("test/ss", "XXXX2");
			test.put("r/ss", this);
			test.put("[1]", "XXXX3");
			test2.add("GGGG");
			test2.add(123);
			test2.add(this);
			test2.add(null);

			test3.add(this);
			test3.add(null);

			// Adds 24 more entries so both test and test2 exceed PAGE_SIZE and show up as page
			// nodes.
			for (int i = 0; i < xx.length; i++) {
				test.put(i, xx[i]);
				test2.add(xx[i]);
			}
		}

	};

	/**
	 * Resolves one path segment against o and returns null when nothing matches. The order
	 * matters: a Paginator is unwrapped, a MappedParameter stored under the segment yields its
	 * object, "p/N" wraps the object as page N, and then maps, collections, arrays and plain
	 * objects are tried in turn.
	 */
	@SuppressWarnings("unchecked")
	public Object getFieldValue(Object o, String name) {
		if (o instanceof Paginator) {
			o = ((Paginator) o).original;
		}
		if (o instanceof Map) {
			Map<Object, ?> map = (Map<Object, ?>) o;
			Object n = map.get(name);
			// Pinned roots sit in the root map under their pin id as MappedParameter, so this
			// steps into the pinned object rather than the wrapper.
			if (n instanceof MappedParameter) {
				return ((MappedParameter) n).original;
			}
		}
		// Checked before the type tests, so "p/2" on any container yields a Paginator that
		// getDiagnosticsObjectTrace later unwraps to list indexes 20 through 29.
		if (name.startsWith("p/")) {
			return new Paginator(o, Integer.parseInt(name.substring(2)));
		}
		if (o instanceof Map) {
			Map<Object, ?> map = (Map<Object, ?>) o;
			if (name.startsWith("r/")) {
				int id = Integer.parseInt(name.substring(2));
				// "r/0" addresses the null key, matching the ref handleMap gives that key.
				if (id == 0) {
					return map.get(null);
				}
				List<Object> keys = new ArrayList<Object>(map.keySet());
				for (int i = 0; i < keys.size(); i++) {
					// Non-string keys are addressed by identity hash; an id matching no key falls
					// through to the string lookup below.
					if (System.identityHashCode(keys.get(i)) == id) {
						return map.get(keys.get(i));
					}
				}
			}
			// String keys travel encoded, e.g. "test;/47;ss" decodes back to "test/ss".
			return map.get(formatFromRef(name));
		}
		if (o instanceof Collection) {
			// Collection segments have the form "r/<identity hash>"; the first element with that
			// hash is returned.
			int id = Integer.parseInt(name.substring(2));
			Collection<Object> col = (Collection<Object>) o;
			for (Object e : col) {
				if (System.identityHashCode(e) == id) {
					return e;
				}
			}
			return null;
		}
		Class<?> klass = o.getClass();
		if (klass.isArray()) {
			// Array segments have the form "a/<index>" as produced by handleArray; an index out of
			// range gives null.
			int index = Integer.parseInt(name.substring(2));
			if (index < 0 || index >= Array.getLength(o)) {
				return null;
			}
			return Array.get(o, index);
		}
		// Searches the class and then each superclass, so inherited fields are found; when a name
		// is shadowed, the declaration nearest the runtime class wins.
		while (klass != null) {
			try {
				Field f = klass.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				klass = klass.getSuperclass();
			} catch (IllegalArgumentException e) {
				logger.error("Some problem with finding {} from {}", name, MiscUtil.identityToString(o));
				return null;
			} catch (IllegalAccessException e) {
				logger.error("Some problem with finding {} from {}", name, MiscUtil.identityToString(o));
				return null;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getSessionRoot(HttpSession session) {
		// TreeMap keeps the attribute names sorted.
		Map<String, Object> result = new TreeMap<String, Object>();
		for (Enumeration<String> e = session.getAttributeNames(); e.hasMoreElements();) {
			String name = e.nextElement();
			Object value = session.getAttribute(name);
			result.put(name, value);
		}

		// When rebel.toolbar.test is "true", the sample object under awkward names and every
		// servlet context attribute are added too; a context attribute with a session attribute's
		// name replaces it.
		String test = ConfigurationFactory.getInstance().getProperty("rebel.toolbar.test");
		if ("true".equals(test)) {
			result.put("BOOLEAN_TEST", data);
			result.put("'test'", data);
			result.put("'test\"", data);
			for (Enumeration<String> e = session.getServletContext().getAttributeNames(); e.hasMoreElements();) {
				String name = e.nextElement();
				Object value = session.getServletContext().getAttribute(name);
				result.put(name, value);
			}
		}

		return result;
	}

	/**
	 * These characters clash with the path syntax, so refs carry them encoded as ";/<char code>;".
	 */
	private static char[] toHide = new char[] { '/', '\'', '\"' };

	/**
	 * Encodes a key for use as a ref, e.g. "a/b" becomes "a;/47;b"; formatFromRef reverses it.
	 */
	public static String formatToRef(String key) {
		for (int i = 0; i < toHide.length; i++) {
			key = key.replace(toHide[i] + "", ";/" + ((int) toHide[i]) + ";");
		}
		return key;
	}

	public static String formatFromRef(String key) {
		for (int i = 0; i < toHide.length; i++) {
			key = key.replace(";/" + ((int) toHide[i]) + ";", toHide[i] + "");
		}
		return key;
	}

	/**
	 * Lists the children of o, or only the one named by key, through the matching handle* method;
	 * a Paginator limits the listing to its page. With a parent path, each element gets the
	 * "//"-joined parentRef and depth equal to the path length, which compareTo uses to group
	 * levels. Every element gets pref because sorting and output read it.
	 */
	private List<TreeElement> getDiagnosticsObjectTrace(SessionPreference pref, Object o, String[] parent, String key) {
		logger.debug("getDiagnosticsObjectTrace");
		int page = -1;
		if (o instanceof Paginator) {
			page = ((Paginator) o).page;
			o = ((Paginator) o).original;
		}
		List<TreeElement> result;
		Class<?> klazz = o.getClass();

		logger.debug("Class: " + klazz + " is array? " + klazz.isArray() + " " + page + " " + key);

		if (klazz.isArray()) {
			result = handleArray(pref, o, page, key);
		} else if (o instanceof Map) {
			result = handleMap(pref, (Map<?, ?>) o, page, key);
		} else if (o instanceof Collection) {
			result = handleCollection(pref, (Collection<?>) o, page, key);
		} else {
			result = handleObject(pref, o, klazz, key);
		}
		if (parent != null) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (String s : parent) {
				if (!first) {
					sb.append("//");
				}
				first = false;
				sb.append(s);
			}
			String parentKey = sb.toString();
			for (TreeElement t : result) {
				t.pref = pref;
				t.parentRef = parentKey;
				t.depth = parent.length;
			}
		} else {
			for (TreeElement t : result) {
				t.pref = pref;
			}
		}
		logger.debug(klazz + " found children " + result.size());
		return result;
	}

	/**
	 * Gives page nodes only for an array longer than PAGE_SIZE listed with no page and no key; a
	 * "p/N" key returns that one page node, and an "a/N" key returns element N alone.
	 */
	private List<TreeElement> handleArray(SessionPreference pref, Object arr, int page, String key) {
		int len = Array.getLength(arr);
		if (len > PAGE_SIZE && page < 0 && key == null) {
			return handlePagination(len);
		} else if (key != null && key.startsWith("p/")) {
			return handlePaginationElement(key, len);
		}
		List<TreeElement> result = new ArrayList<TreeElement>();
		int start = (page < 0) ? 0 : page * PAGE_SIZE;
		// For a length of 25 and page 2: start 20, end min(30, 25) = 25.
		int end = (page < 0) ? len : Math.min((page + 1) * PAGE_SIZE, len);
		if (key != null) {
			int id = Integer.parseInt(key.substring(2));
			if (id < 0 || id >= len) {
				return result;
			}
			start = id;
			end = id + 1;
		}

		for (int i = start; i < end; i++) {
			Object el = Array.get(arr, i);
			TreeElement r = new TreeElement();
			r.name = "[" + i + "]";
			r.value = toValue(el);
			r.ref = "a/" + i;
			r.order = i;
			r.isDirect = dircetObject(el);
			// Primitive elements are sized from their type alone; references are sized by the
			// calculator relative to the array.
			if (el != null && pref.stc != null) {
				if (arr.getClass().getComponentType().isPrimitive()) {
					r.size = pref.stc.getPrimiteveSize(arr.getClass().getComponentType());
				} else {
					r.size = pref.stc.getSize(arr, el);
				}
			}
			result.add(r);
		}
		return result;
	}

	/**
	 * Lists map entries, as page nodes when there are more than PAGE_SIZE keys and no page or key
	 * is given, otherwise the keys on the requested page or the one key the search names.
	 */
	private List<TreeElement> handleMap(SessionPreference pref, Map<?, ?> map, int page, String searchKey) {

		List<Object> keys = new ArrayList<Object>(map.keySet());
		if (keys.size() > PAGE_SIZE && page < 0 && searchKey == null) {
			return handlePagination(keys.size());
		} else {
			// With "p/all" the selection is skipped and, since searchKey is not null, paging too,
			// so every key is listed.
			if (searchKey != null && map.size() > 0 && !"p/all".equals(searchKey)) {
				if (searchKey.startsWith("p/")) {
					return handlePaginationElement(searchKey, keys.size());
				}
				// A selected key is listed alone, whatever page of the map it is asked on.
				if ("r/0".equals(searchKey)) {
					keys.clear();
					keys.add(null);
					page = -1;
				} else if (searchKey.startsWith("r/")) {
					// If no key has this identity hash, the key list and page stay as they were.
					int id = Integer.parseInt(searchKey.substring(2));
					for (Object key : keys) {
						if (System.identityHashCode(key) == id) {
							keys.clear();
							keys.add(key);
							page = -1;
							break;
						}
					}
				} else {
					// Any other key is an encoded string key; it is listed even when absent from
					// the map, showing a NULL value.
					keys.clear();
					keys.add(formatFromRef(searchKey));
					page = -1;
				}
			}
		}

		int start = (page < 0) ? 0 : page * PAGE_SIZE;
		int end = (page < 0) ? keys.size() : Math.min((page + 1) * PAGE_SIZE, keys.size());

		List<TreeElement> result = new ArrayList<TreeElement>();
		for (int i = start; i < end; i++) {
			Object key = keys.get(i);
			Object el = map.get(key);
			TreeElement r = new TreeElement();
			// Pinned roots show the name, value and path recorded by getRoot, and their ref is the
			// pin id so later segments resolve from it.
			if (el instanceof MappedParameter) {
				r.name = ((MappedParameter) el).name;
				r.value = ((MappedParameter) el).value;
				r.tooltip = ((MappedParameter) el).tooltip;
				r.ref = (String) key;
				el = ((MappedParameter) el).original;
			} else {
				if ("p/all".equals(searchKey)) {
					r.name = toValue(key);
				} else {
					r.name = "[" + toValue(key) + "]";
				}
				r.value = toValue(el);
				// System.identityHashCode(null) is 0, so the branch below also gives the null key
				// "r/0".
				if (key == null) {
					r.ref = "r/0";
				}
				if (key instanceof String) {
					r.ref = formatToRef((String) key);
				} else {
					r.ref = "r/" + System.identityHashCode(key);
				}
			}

			if (el != null && pref.stc != null && !(el instanceof Paginator)) {
				r.size = pref.stc.getSize(map, el);
			}
			r.isDirect = dircetObject(el);
			result.add(r);
		}
		logger.info("Showing a map of " + keys.size());
		return result;
	}

	/**
	 * Lists are used directly; other collections are copied in iteration order so indexes stay
	 * consistent within this call.
	 */
	private List<TreeElement> handleCollection(SessionPreference pref, Collection<?> col, int page, String key) {
		List<?> keys;
		if (col instanceof List) {
			keys = (List<?>) col;
		} else {
			keys = new ArrayList<Object>(col);
		}

		if (keys.size() > PAGE_SIZE && page < 0 && key == null) {
			return handlePagination(keys.size());
		} else if (key != null && key.startsWith("p/")) {
			return handlePaginationElement(key, keys.size());
		}

		List<TreeElement> result = new ArrayList<TreeElement>();

		int start = (page < 0) ? 0 : page * PAGE_SIZE;
		int end = (page < 0) ? keys.size() : Math.min((page + 1) * PAGE_SIZE, keys.size());
		int hash = 0;
		// With a key, the whole collection is scanned whatever the page, keeping elements whose
		// identity hash equals the id; with no key, hash stays 0 and every element in range is
		// listed.
		if (key != null) {
			start = 0;
			end = keys.size();
			hash = Integer.parseInt(key.substring(2));
		}

		for (int i = start; i < end; i++) {
			Object el = keys.get(i);

			if (hash == 0 || System.identityHashCode(el) == hash) {

				TreeElement r = new TreeElement();
				r.name = "[" + i + "]";
				r.value = toValue(el);
				r.ref = "r/" + System.identityHashCode(el);
				if (el != null && pref.stc != null) {
					r.size = pref.stc.getSize(col, el);
				}
				r.isDirect = dircetObject(el);
				r.order = i;
				result.add(r);
			}
		}
		logger.info("Showing a collection of " + keys.size());
		return result;
	}

	/**
	 * Walks the class and its superclasses, listing each declared field or only those named key; a
	 * shadowed name can appear once per declaring class. Static fields get no size, and if reading
	 * a field throws, the element is still added with its default value and flags.
	 */
	private List<TreeElement> handleObject(SessionPreference pref, Object o, Class<?> klazz, String key) {
		List<TreeElement> result = new ArrayList<TreeElement>();
		for (; klazz != null; klazz = klazz.getSuperclass()) {
			Field[] fs = klazz.getDeclaredFields();
			logger.trace("Fields: {}", Arrays.toString(fs));
			for (int i = 0; i < fs.length; i++) {
				int flags = 0;
				flags = fs[i].getModifiers();
				if (key != null && !key.equals(fs[i].getName())) {
					continue;
				}
				TreeElement r = new TreeElement();
				r.name = fs[i].getName();
				r.ref = r.name;
				if (Modifier.isPublic(flags)) {
					r.visibility = "public";
				} else if (Modifier.isPrivate(flags)) {
					r.visibility = "private";
				} else if (Modifier.isProtected(flags)) {
					r.visibility = "protected";
				} else {
					r.visibility = "packageProtected";
				}
				r.isStatic = Modifier.isStatic(flags);
				r.isFinal = Modifier.isFinal(flags);
				Object t;
				try {
					fs[i].setAccessible(true);
					t = fs[i].get(o);

					if (!Modifier.isStatic(flags) && t != null && pref.stc != null) {
						if (fs[i].getType().isPrimitive()) {
							r.size = pref.stc.getPrimiteveSize(fs[i].getType());
						} else {
							r.size = pref.stc.getSize(o, t);
						}
					}

					r.isDirect = dircetObject(t);
					r.value = toValue(t);
				} catch (Exception e) {
					logger.error("Some problem with an Object: " + MiscUtil.identityToString(o), e);
				}
				result.add(r);
			}
		}
		return result;
	}

	/**
	 * One page node per started block of PAGE_SIZE: a max of 25 gives pages 0, 1 and 2.
	 */
	private List<TreeElement> handlePagination(int max) {
		List<TreeElement> result = new ArrayList<TreeElement>();
		for (int i = 0; i * PAGE_SIZE < max; i++) {
			result.add(handlePaginationElement(i, max));
		}
		return result;
	}

	public List<TreeElement> handlePaginationElement(String key, int max) {
		List<TreeElement> result = new ArrayList<TreeElement>();
		int current = Integer.parseInt(key.substring(2));
		result.add(handlePaginationElement(current, max));
		return result;
	}

	/**
	 * The label shows the inclusive range clamped to the last index, so current 2 with max 25
	 * gives "[20..24]"; order keeps pages in sequence when sorted.
	 */
	public TreeElement handlePaginationElement(int current, int max) {
		TreeElement r = new TreeElement();
		r.name = "[" + (current * PAGE_SIZE) + ".." + Math.min(((current + 1) * PAGE_SIZE) - 1, max - 1) + "]";
		r.value = r.name;
		r.ref = "p/" + current;
		r.size = 0;
		r.isDirect = false;
		r.order = current;
		return r;
	}

	/**
	 * True for leaves shown without expansion: null, types SessionTreeCalculator reports as
	 * direct, bare Object instances, and empty maps or collections.
	 */
	private boolean dircetObject(Object o) {
		return o == null || SessionTreeCalculator.isDirect(o.getClass()) || o.getClass() == Object.class || (o instanceof Map && ((Map<?, ?>) o).size() == 0)
				|| (o instanceof Collection && ((Collection<?>) o).size() == 0);
	}

	/**
	 * Leaves show their escaped toString, with strings in quotes; other objects show their short
	 * class name, and arrays show component type and length, e.g. "int [24]". A 100-character text
	 * becomes its first 60 characters plus ".. [100]", and an empty toString falls back to the
	 * class name.
	 */
	private String toValue(Object o) {
		if (o == null) {
			return "<i>NULL</i>";
		} else if (!dircetObject(o)) {
			if (o.getClass().isArray()) {
				return getClassName(o.getClass().getComponentType()) + ((o.getClass().isArray()) ? (" [" + Array.getLength(o) + "]") : "");
			}
			return getClassName(o.getClass());
		}
		String value = o.toString();
		if ((value != null) && (value.length() > 70)) {
			value = value.substring(0, 60) + ".. [" + value.length() + "]";
		}
		if (o instanceof String) {
			return "\'" + escape(value) + "\'";
		} else if (value.length() == 0) {
			return getClassName(o.getClass());
		}
		return escape(value);
	}

	/**
	 * Strips the package prefix, e.g. "java.util.HashMap" gives "HashMap"; a class with no
	 * package, such as a primitive type, keeps its full name.
	 */
	private String getClassName(Class<?> c) {
		String name = c.getName();
		Package p = c.getPackage();
		if (p != null) {
			name = name.substring(p.getName().length() + 1); // +1 (dot)
		}
		return name;
	}

	private String escape(String s) {
		// "&" is replaced first so the entities added by later replacements are not escaped again.
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Per-session view state, changed by each request's parameters and read by root resolution,
	 * sorting and output. session true shows the raw session attributes; false shows the pinned
	 * roots.
	 */
	private static class SessionPreference {
		String command = null;

		boolean session = true;

		Map<String, String> pins = new HashMap<String, String>();

		SessionTreeCalculator stc = null;

		String[] expand = null;

		String filter = "";

		boolean showStatic = false;

		String sortCol = "name";

		String sortOrder = "asc";

		/**
		 * Only the parameters of the given command change state; a "start" with target "default"
		 * keeps the current mode, and any other target selects session mode only when it is
		 * "session".
		 */
		private void process(HttpServletRequest req) {
			command = req.getParameter("command");
			String pin = req.getParameter("pin");
			String expand = req.getParameter("expand");
			String filter = req.getParameter("filter");
			String showStatic = req.getParameter("showStatic");
			String sortCol = req.getParameter("sortCol");
			String sortOrder = req.getParameter("sortOrder");
			String target = req.getParameter("target");
			logger.info("GetDiagnosticsInfo: command=" + command + " pin=" + pin + " expand=" + expand + " filter=" + filter + " showStatic=" + showStatic + " sortCol="
					+ sortCol + " sortOrder=" + sortOrder + " target=" + target);
			if ("start".equals(command)) {
				if (!"default".equals(target)) {
					boolean session = "session".equals(target);
					if (this.session != session) {
						stc = null;
						this.session = session;
					}
				}
			} else if ("static".equals(command)) {
				this.showStatic = "true".equals(showStatic);
			} else if ("sort".equals(command)) {
				if (sortCol != null && sortCol.length() > 0) {
					this.sortCol = sortCol;
				}
				if (sortOrder != null && sortOrder.length() > 0) {
					this.sortOrder = sortOrder;
				}
			} else if ("pin".equals(command)) {
				// The path is expanded so one starting from an existing pin id is stored in full;
				// the id is "x/" plus that path's hash, so pinning the same path again replaces
				// its entry.
				String real = extend(pin);
				if (real != null && real.length() > 0) {
					pins.put("x/" + real.hashCode(), real);
				}
			} else if ("unpin".equals(command)) {
				// Removes the first pin whose stored path equals the expanded one.
				String real = extend(pin);
				for (Iterator<Map.Entry<String, String>> it = pins.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> next = it.next();
					if (next.getValue().equals(real)) {
						it.remove();
						break;
					}
				}
			} else if ("filter".equals(command)) {
				// A missing filter parameter keeps the previous filter text.
				if (filter != null) {
					this.filter = filter;
				}
			} else if ("expand".equals(command)) {
				this.expand = split(expand);
			}
		}

		private void addConfiguration(DiagnosticsInfo root) {
			root.addChild(new DiagnosticsInfo("filter", getFilter()));
			root.addChild(new DiagnosticsInfo("showStatic", Boolean.toString(showStatic)));
			root.addChild(new DiagnosticsInfo("session", Boolean.toString(session)));
			root.addChild(new DiagnosticsInfo("sortCol", sortCol));
			root.addChild(new DiagnosticsInfo("sortOrder", sortOrder));
			// The sum is 0 until a calculator has been built.
			root.addChild(new DiagnosticsInfo("sum", (stc != null) ? stc.getSizeSum() : 0L));
		}

		private void clearCache() {
			if (stc != null) {
				stc.clearCache();
			}
		}

		/**
		 * Rebuilds the element's full path the way pins are stored, so a row is marked pinned when
		 * its path equals a stored pin value.
		 */
		private boolean containsPin(String parentRef, String ref) {
			if (parentRef == null) {
				return pins.containsValue(extend(ref));
			} else {
				return pins.containsValue(extend(parentRef + "//" + ref));
			}
		}

		/**
		 * Replaces a leading pin id with its stored path: with pins mapping "x/5" to "user",
		 * "x/5//a//b" becomes "user//a//b". Paths not starting with "x/" are returned unchanged,
		 * and an unknown id gives null.
		 */
		private String extend(String pin) {
			if ((pin == null) || !pin.startsWith("x/")) {
				return pin;
			}
			String start = "";
			String end = "";
			if (pin.indexOf("//") == -1) {
				start = pin;
			} else {
				start = pin.substring(0, pin.indexOf("//"));
				end = pin.substring(pin.indexOf("//") + 2);
			}
			String s = pins.get(start);
			if ((s != null) && (end.length() > 0)) {
				return s + "//" + end;
			} else {
				return s;
			}
		}

		private String getFilter() {
			return filter;
		}

		/**
		 * Drops empty segments, so "//a//b" gives {"a", "b"}; null stays null.
		 */
		private String[] split(String s) {
			if (s == null) {
				return null;
			}
			String[] split = s.split("//");
			List<Object> parts = new ArrayList<Object>();
			for (int i = 0; i < split.length; i++) {
				if (split[i].length() > 0) {
					parts.add(split[i]);
				}
			}
			String[] result = new String[parts.size()];
			parts.toArray(result);
			return result;
		}
	}

	/**
	 * Marks one page of a container; getFieldValue creates it for "p/N", and
	 * getDiagnosticsObjectTrace unwraps it to list only that page.
	 */
	private static class Paginator {
		Paginator(Object original, int page) {
			this.original = original;
			this.page = page;
		}

		Object original;

		int page;
	}

	/**
	 * A pinned root as stored in the root map: the resolved object plus the name, value and path
	 * text shown for it.
	 */
	public static class MappedParameter {
		final String name;

		final String value;

		final String tooltip;

		public final Object original;

		MappedParameter(Object original, String name, String value, String tooltip) {
			this.original = original;
			this.name = name;
			this.value = value;
			this.tooltip = tooltip;
		}

	}

	private void addToDiagnosticsInfo(DiagnosticsInfo data, List<TreeElement> r) {
		// Sorting reads each element's pref, which getDiagnosticsObjectTrace has set on every
		// element.
		Collections.sort(r);
		for (TreeElement t : r) {
			data.addChild(t.toDiagnosticsInfo());
		}
	}

	/**
	 * One row of the tree. size stays Long.MAX_VALUE when unknown and is then left out of the
	 * output; order keeps indexed rows and page nodes in sequence.
	 */
	private static class TreeElement implements Comparable<TreeElement> {
		String ref;

		String name;

		String value;

		String tooltip;

		long size = Long.MAX_VALUE;

		String visibility = "varname";

		boolean isStatic = false;

		boolean isFinal = false;

		boolean isDirect = true;

		String parentRef;

		SessionPreference pref;

		int depth = 0;

		int order = 0;

		/**
		 * Compares magnitudes, so negative sizes from the calculator sort next to positive ones.
		 */
		private long getSize() {
			if (size < 0) {
				return -size;
			} else {
				return size;
			}
		}

		/**
		 * Orders by depth first, then by size when sortCol is "size", falling back to index order
		 * or name. "desc" reverses the result, and rows below the top level are reversed again: in
		 * "asc", depth-1 rows with order 2 and 5 give -3, returned as 3, so order 5 comes first.
		 */
		public int compareTo(TreeElement o) {
			if (depth != o.depth) {
				return depth - o.depth;
			}
			int order = 0;
			if ("size".equals(pref.sortCol)) {
				order = Long.compare(getSize(), o.getSize());
			}
			if ("name".equals(pref.sortCol) || order == 0) {
				if (this.order > 0 || o.order > 0) {
					order = (this.order - o.order);
				} else {
					order = name.compareTo(o.name);
				}
			}
			if (!"asc".equals(pref.sortOrder)) {
				order = -order;
			}
			if (depth > 0) {
				return -order;
			}
			return order;
		}

		/**
		 * Needs pref to decide the pinned marker; size and tooltip are added only when known.
		 */
		private DiagnosticsInfo toDiagnosticsInfo() {
			DiagnosticsInfo pd = new DiagnosticsInfo("field");
			pd.addChild(new DiagnosticsInfo("ref", ref));
			pd.addChild(new DiagnosticsInfo("parentRef", parentRef));
			pd.addChild(new DiagnosticsInfo("name", name));
			pd.addChild(new DiagnosticsInfo("value", value));
			pd.addChild(new DiagnosticsInfo("visibility", visibility));
			pd.addChild(new DiagnosticsInfo("isStatic", Boolean.toString(isStatic)));
			pd.addChild(new DiagnosticsInfo("isFinal", Boolean.toString(isFinal)));
			if (size != Long.MAX_VALUE) {
				pd.addChild(new DiagnosticsInfo("size", size));
			}
			if (isDirect) {
				pd.addChild(new DiagnosticsInfo("direct", "true"));
			}
			if (pref.containsPin(parentRef, ref)) {
				pd.addChild(new DiagnosticsInfo("pinned", "true"));
			}
			if (tooltip != null) {
				pd.addChild(new DiagnosticsInfo("tooltip", tooltip));
			}
			return pd;
		}
	}

}
