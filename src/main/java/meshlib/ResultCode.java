package meshlib;

/**
 * How a scan record was classified by the mesh stack.
 */
public enum ResultCode {
    UNKNOWN,
    NOT_MESH,
    MESH_PACKET,
    IS_BRIDGE
}
