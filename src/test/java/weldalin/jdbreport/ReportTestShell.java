package weldalin.jdbreport;

import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.qualifiers.region.RegionController;

import java.lang.reflect.Proxy;

/**
 * The part of the shell that report views use when a test opens them itself: the task's
 * parameters and the region controller of the registry; errors are thrown as they are shown.
 */
public final class ReportTestShell {

	private ReportTestShell() {
	}

	public static TaskShell create(TaskParams params) {
		return (TaskShell) Proxy.newProxyInstance(ReportTestShell.class.getClassLoader(), new Class<?>[] { TaskShell.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getTaskParams":
						return params;
					case "getRegionController":
						return ServiceLocatorFactory.getLocator().getService(RegionController.class.getName());
					case "showError":
						Object e = args[args.length - 1];
						throw e instanceof Throwable ? new AssertionError((Throwable) e) : new AssertionError(String.valueOf(e));
					case "addView":
						return args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return "ReportTestShell";
					default:
						Class<?> type = method.getReturnType();
						if (type == boolean.class)
							return false;
						if (type == int.class || type == long.class || type == double.class || type == char.class)
							return type == char.class ? (Object) ' ' : type == double.class ? (Object) 0.0 : type == long.class ? (Object) 0L : (Object) 0;
						return null;
					}
				});
	}
}
