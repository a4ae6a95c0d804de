/* Stand-in for Carbon's CarbonEvent: marker of the events on Carbon's bus. */
package net.draycia.carbon.api.event;

public interface CarbonEvent {
}
