package app.mesh2;

/**
 * Listener of the MCP node, handed over by the owner of {@link MeshApi}.
 */
public interface MessageListener {
}
