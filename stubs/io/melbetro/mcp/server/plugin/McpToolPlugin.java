package io.melbetro.mcp.server.plugin;

/** Stand-in for the platform's MCP tool: the host sets the user that it runs each call as. */
public interface McpToolPlugin {

  ThreadLocal<String> CURRENT_USER = new ThreadLocal<>();

  default String getCurrentUserName() {
    return CURRENT_USER.get();
  }
}
