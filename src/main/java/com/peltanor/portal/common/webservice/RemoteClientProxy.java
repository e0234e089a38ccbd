package com.peltanor.portal.common.webservice;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.webperfcenter.util.Debug;
import com.webperfcenter.util.DebugProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * This class is a java.lang.reflect.Proxy invocation handler.  It is used
 * to create remote proxies for services that are implemented in another JVM and accessable
 * through a web service.  When any of the methods defined in the service are
 * invoked on a service proxy that was created with this handler, it marshals
 * the call across the network for the server to handle.  It then receives
 * and returns the results back to the caller.
 * <p>
 * To create a RemoteClientProxy instance:
 * <code>
 * RequestTransport transport = new HttpRequestTransport("http://localhost:8080", "username",
 * "password");
 * RemoteClientProxy rh = new RemoteClientProxy(transport);
 * PortalService svc = (PortalService)java.lang.reflect.Proxy.newProxyInstance
 * (PortalService.class.getClassLoader(),
 * new Class[] { PortalService.class }, rh);
 * </code>
 *
 * After the code in the example above has been run, svc is now a proxy for the PortalService
 * interface.  Calling any method on the the svc object (such as svc.authenticate/4) will call
 * RemoteClientProxy.invoke().
 * <p>
 */
public class RemoteClientProxy implements InvocationHandler {
	/**
	 * The transport is used to talk to the web portal/messaging service.
	 */
	private RequestTransport _transport;

	/**
	 * Called when a method gets called on the proxy.  All such requests are marshalled across
	 * to the web portal and the results are returned back.  Errors are handled and, if debugging
	 * is enabled, the request and response are dumped to the debug log.
	 *
	 * @param proxy   the object proxy object that the method was called on
	 * @param method  the java.lang.reflect.Method representing the method that was called
	 * @param args   the arguments provided to the method call
	 *
	 * @return the result of the method call
	 *
	 * @throws Throwable if anything goes wrong
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// The null check here only guards the log line; the next statement still reads the method
		// name directly.
		Debug.log.out("RemoteClientProxy.invoke(" + (method==null ? null : method.getName()) + ")");

		// handle a toString request in a sane fashion
		if (method.getName().equals("toString")) {
			// Answered locally, without a call to the server.
			return "RemoteClientProxy, transport = " + _transport; 
		}
		// and hashCode and equals as the proxy's own, not the server's
		if (method.getName().equals("hashCode") && method.getParameterCount() == 0) {
			// Identity-based, so proxies behave consistently in hash collections without a network
			// round trip.
			return System.identityHashCode(proxy);
		}
		if (method.getName().equals("equals") && method.getParameterCount() == 1) {
			// The parameter count check guarantees args[0] exists. Two proxies are equal only if
			// they are the same object.
			return proxy == args[0];
		}

		// pause briefly before each call to the server
		Thread.sleep(100);

		// The reflection proxy passes null as args for a no-argument method; it is handed on
		// unchanged.
		MethodCall call = new MethodCall(MethodCall.TARGET_PORTAL_SERVICE, method.getName(), args);
		
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		ObjectMapper mapper = new ObjectMapper();
		// The same mapper reads the response below, so response properties unknown to the local
		// classes are ignored instead of failing.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.writeValue(outstream, call);
		
		Request request = new Request();
		request._content = outstream.toByteArray();
		request._content_type = Response.JSON;
		
		if (_debug_content) Debug.log.out("RemoteClientProxy.invoke() - request content: \n" + new String(request._content));
		
		Response response;
		try {
			response = _transport.sendRequest(request);
		} catch (IOException e) {
			System.out.println("RemoteClientProxy.invoke()");
			e.printStackTrace();
			throw new ClientException("Unable to communicate with the Web Performance Portal", e);
		}
		// An empty body or the literal JSON text null both return null before the content type is
		// looked at.
		if (response._content == null || response._content.length==0 || "null".equals(new String(response._content))) {
			return null;
		}
		if (_debug_content) Debug.log.out("RemoteClientProxy.invoke() - response content: \n" + new String(response._content));
		
		if (Response.SERIALIZED.equals(response._content_type)) {
			// This is an object that cannot be transmitted as a string and comes across as
			// an object serialized into a byte array.  Only the types that the service answers with
			// are read: those of java.lang, this product's own, and arrays of them.
			ObjectInputStream instream = new ObjectInputStream(new ByteArrayInputStream(response._content)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					Class<?> type = super.resolveClass(desc);
					// Array dimensions are stripped so the element type is what gets checked, e.g.
					// String[][] is checked as java.lang.String.
					Class<?> element = type;
					while (element.isArray()) {
						element = element.getComponentType();
					}
					String name = element.getName();
					// Only the exact java.lang package passes, not sub-packages such as
					// java.lang.reflect. Primitive elements such as int[] pass. Math.max covers a
					// class with no package, where lastIndexOf gives -1.
					if (!element.isPrimitive() && !name.startsWith("com.peltanor.")
						&& !name.substring(0, Math.max(0, name.lastIndexOf('.'))).equals("java.lang")) {
						throw new InvalidClassException(name, "not a type that the portal service answers with");
					}
					return type;
				}
			};
	        Object response_obj = instream.readObject();
	        instream.close();
	        return response_obj;
		}
		else if (Response.ERROR.equals(response._content_type)) {
			// something went wrong
			PortalServiceError error;
			try {
				error = mapper.readValue(response._content, PortalServiceError.class);
			} catch (IOException e) {
				e.printStackTrace();
				// Logged even when _debug_content is off, because this path has no other
				// diagnostics.
				Debug.log.out("RemoteClientProxy.invoke() - request content: \n" + new String(request._content));
				Debug.log.out("RemoteClientProxy.invoke() - response content: \n" + new String(response._content));
				throw new ClientException("Unexpected error occurred.");
			}
			throw new ClientException(error.getMessage());
		}
		else {
			// encoded with JSON
			try {
				// Any content type other than SERIALIZED or ERROR, including none, is read as JSON
				// into the erased declared return type.
				return mapper.readValue(response._content, method.getReturnType());
			} catch (Exception e) {
				// see if it's an error?
				PortalServiceError error;
				try {
					// A JSON body that does not fit the return type may be an error message. If it
					// is neither, both bodies are logged and a generic error is thrown.
					error = mapper.readValue(response._content, PortalServiceError.class);
				} catch (IOException e2) {
					e2.printStackTrace();
					e.printStackTrace();
					Debug.log.out("RemoteClientProxy.invoke() - request content: \n" + new String(request._content));
					Debug.log.out("RemoteClientProxy.invoke() - response content: \n" + new String(response._content));
					throw new ClientException("Unexpected error occurred.");
				}
				throw new ClientException(error.getMessage());
			}
		}
	}

	/**
	 * Constructor for the RemoteClientProxy class.
	 *
	 * @param transport the RequestTransport that the proxy should use to talk to the web portal
	 */
	public RemoteClientProxy(RequestTransport transport) {
		_transport = transport;
	}

	/**
	 * Debugging - if true, then the content of the request and response will be dumped to the debug log.
	 */
	public static boolean _debug_content = DebugProperties.getDebugState("RemoteClientProxy.content");
}
