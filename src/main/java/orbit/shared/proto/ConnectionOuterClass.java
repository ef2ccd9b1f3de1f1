/*
 * Holds a protobuf file descriptor that is parsed once, during class initialization, from
 * serialized descriptor data and linked to the Messages descriptor it depends on; getDescriptor
 * returns that cached instance.
 */
package orbit.shared.proto;

import shaded.google.protobuf.Descriptors;
import shaded.google.protobuf.ExtensionRegistry;
import shaded.google.protobuf.ExtensionRegistryLite;

public final class ConnectionOuterClass {

    private ConnectionOuterClass() {}

    /**
     * The body is empty, so this call leaves the registry unchanged.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {}

    public static void registerAllExtensions(
            ExtensionRegistry registry) {
        // The cast sends the full registry to the lite overload, so both overloads behave the
        // same.
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = {
                "\n\035orbit/shared/connection.proto\022\014orbit." +
                        "shared\032\033orbit/shared/messages.proto2V\n\nC" +
                        "onnection\022H\n\nOpenStream\022\032.orbit.shared." +
                        "MessageProto\032\032.orbit.shared.MessageProto" +
                        "(\0010\001B\024\n\022orbit.shared.protob\006proto3"
        };
        // The dependency array supplies the Messages descriptor so that references to its types
        // can be resolved while this descriptor is built.
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {
                orbit.shared.proto.Messages.getDescriptor(),
        });
        // This touches Messages once more so that its class is initialized along with this one.
        Messages.getDescriptor();
    }
}
