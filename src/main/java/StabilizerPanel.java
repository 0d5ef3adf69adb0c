/**
 * A DevicePanel subtype that declares no members of its own and inherits everything.
 */
public class StabilizerPanel extends DevicePanel {
}
