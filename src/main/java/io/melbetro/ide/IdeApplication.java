package io.melbetro.ide;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The add-on's start, the class that the platform loads: its scan creates the widget service,
 * DAO, code plugin, publication listener and MCP tool.
 */
@SpringBootApplication
public class IdeApplication {
}
