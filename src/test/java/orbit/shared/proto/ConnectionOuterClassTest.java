/*
 * Checks, from the generated file descriptor alone, that the Connection service's OpenStream
 * method streams in both directions and both takes and returns MessageProto.
 */
package orbit.shared.proto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import shaded.google.protobuf.Descriptors;

class ConnectionOuterClassTest {

    @Test
    void openStreamIsATwoWayStreamOfMessageProto() {
        Descriptors.MethodDescriptor openStream = ConnectionOuterClass.getDescriptor()
                .findServiceByName("Connection").findMethodByName("OpenStream");
        assertTrue(openStream.isClientStreaming());
        assertTrue(openStream.isServerStreaming());
        assertEquals("orbit.shared.MessageProto", openStream.getInputType().getFullName());
        // Comparing descriptors instead of names shows the input resolves to the very descriptor
        // the MessageProto class exposes.
        assertEquals(Messages.MessageProto.getDescriptor(), openStream.getInputType());
        assertEquals(Messages.MessageProto.getDescriptor(), openStream.getOutputType());
    }
}
