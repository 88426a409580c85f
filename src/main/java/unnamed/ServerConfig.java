/*
 * Value type whose only member is a constructor taking two counts and an owner string.
 */
package unnamed;

public final class ServerConfig {
  public ServerConfig(int groups, int servers, String owner) {}
}
