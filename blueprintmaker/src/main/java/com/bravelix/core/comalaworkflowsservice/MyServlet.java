/*
 * Answers GET requests with whether a Comala can currently be obtained and, when it can, the text
 * form of its workflow service.
 */
package com.bravelix.core.comalaworkflowsservice;

import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that reports whether Comala Workflows is available and, if so, shows
 * its workflow service.
 * 
 */
public class MyServlet extends HttpServlet {

	private final ComalaAccessor comalaAccessor;

	public MyServlet(ComalaAccessor comalaAccessor) {
		this.comalaAccessor = Preconditions.checkNotNull(comalaAccessor, "comalaAccessor");
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// Calls the static accessor through the injected instance, so a request may trigger a
		// rebuild of the shared Comala.
		Comala comala = comalaAccessor.getComala();
		Boolean exists = comala != null;
		resp.getWriter().write("Comala (composed of a WorkflowService component) exists: " + exists);
		if (exists) {
			resp.getWriter().write("<br>");
			resp.getWriter().write(comala.getWorkflowService().toString());
		}
	}

}
