package com.talnolio.netutil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

public class NetworkAddressUtil {

  /**
   * The first IPv4 address of an interface that is up and not loopback; else the address the host
   * name resolves to.
   */
  public static InetAddress getLocalIPv4Address() throws SocketException, UnknownHostException {
    // Interfaces and addresses are taken in the order the platform lists them, so with several
    // interfaces the choice is not fixed.
    for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
      if (!ni.isUp() || ni.isLoopback()) {
        continue;
      }
      for (InetAddress address : Collections.list(ni.getInetAddresses())) {
        if (address instanceof Inet4Address) {
          return address;
        }
      }
    }
    // This is also reached when every interface is down, is loopback or holds only IPv6 addresses.
    return InetAddress.getLocalHost();
  }

  /**
   * The MAC address of the interface that holds the address, as hex digits separated by '-'; null
   * when it is unknown.
   */
  public static String getHardwareAddress(InetAddress address) {
    if (address == null) {
      return null;
    }
    try {
      NetworkInterface ni = NetworkInterface.getByInetAddress(address);
      byte[] mac = ni == null ? null : ni.getHardwareAddress();
      if (mac == null) {
        return null;
      }
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < mac.length; i++) {
        // For example, bytes 0x00 0x1A 0xFF give "00-1A-FF"; negative bytes still print as two hex
        // digits.
        sb.append(i > 0 ? "-" : "").append(String.format("%02X", mac[i]));
      }
      return sb.toString();
    }
    catch (SocketException e) {
      return null;
    }
  }

}
