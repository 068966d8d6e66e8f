/*
 * Measures whether gateway endpoints answer over TCP, and how fast, by resolving the host name and
 * then handing the exchange to PingTools.doSocketPing. Each wait is a busy loop bounded by
 * timeouts from the "tcp_config" network config. getSocketConfig reads that config anew on every
 * call, through a gateway service that is looked up lazily and cached in a static field.
 * concurrencyPing starts one easyPing per host–port pair on the cached thread pool and collects
 * the reachable results while the calling thread spins. A Ping must be built with onAddress so
 * that host and port are set before doPing runs.
 */
package com.dc.angry.gateway.ping;

import android.text.TextUtils;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.gateway.bean.TcpClientConfig;
import com.dc.angry.utils.common.ExHandleUtils;
import com.dc.angry.utils.common.ThreadUtils;
import com.dc.angry.utils.log.Agl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 使用tcp ping
 */
public class Ping {

     /**
      * Static cache shared by all pings; it is filled lazily on the first config read, and a
      * non-null value assigned from outside is used as is.
      */
     public static IGatewayInnerService sGatewayInnerService;

     private String host = null;
     private String port = null;

     private final PingOptions pingOptions = new PingOptions();

     private Ping() {
     }

     /**
      * The private constructor makes this the only way to build a Ping; the port stays a string
      * and reaches the socket builder through getPort.
      */
     public static Ping onAddress(String host, String port) {
          Ping ping = new Ping();
          ping.setAddressAndPort(host, port);
          return ping;
     }

     public String getPort() {
          return port;
     }

     /**
      * Any failure (empty host, resolution timeout, socket error) is logged and turned into null,
      * so callers must null-check; a non-null result may still be unreachable.
      */
     public static PingResult easyPing(String ip, String port) {
          try {
               PingResult ret = onAddress(ip, port).doPing();
               Agl.d("ip=> " + ip + " ping delay " + ret.getTimeTaken() + " ms");
               return ret;
          } catch (Exception e) {
               e.printStackTrace();
               Agl.logCode(ExHandleUtils.exMsg(e));
               return null;
          }
     }

     /**
      * Defaults: stop once at least one reachable result exists and 500 ms have passed, or at
      * ping_timeout, whichever comes first.
      */
     public static List<PingResult> concurrencyPing(Map<String, String> pairs) {
          return concurrencyPing(pairs, 1, 500);
     }

     /**
      * @return 可达的ping结果
      */
     public static List<PingResult> concurrencyPing(Map<String, String> pairs, int needTargetNum, int mostWaitMills) {
          // Pool threads append while this thread polls size(), so a thread-safe list is needed.
          final List<PingResult> resultList = new CopyOnWriteArrayList<>();
          long stamp = System.currentTimeMillis();
          // A null map skips all work and yields an empty list; an empty map exits the wait at
          // once because 0 < 0 is false.
          if (pairs != null) {
               for (Map.Entry<String, String> entry : pairs.entrySet()) {
                    // Worked case with defaults and ping_timeout 2000: a reachable answer at 100
                    // ms still waits until 500 ms, while no answer spins to 2000 ms; the
                    // all-answered exit fires only if every pair was reachable, since unreachable
                    // results are never added.
                    ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Object>() {
                         @Override
                         public void exec() {
                              // ip and port are stamped only on reachable results; tasks still
                              // running after the wait may finish later, but their results never
                              // reach the returned copy.
                              PingResult result = easyPing(entry.getKey(), entry.getValue());
                              if (result != null && result.isReachable()) {
                                   result.ip = entry.getKey();
                                   result.port = entry.getValue();
                                   resultList.add(result);
                              }
                         }
                    });
               }
               // 等待全部返回、超时,或已达到目标数量且超过最长等待时间
               while (resultList.size() < pairs.size() && (System.currentTimeMillis() - stamp <= getSocketConfig().ping_timeout)
                       && (resultList.size() < needTargetNum || System.currentTimeMillis() - stamp <= mostWaitMills)) {
               }
          }
          // A copy, so tasks that answer after the wait do not change the list the caller reads.
          return new ArrayList<>(resultList);
     }

     private void setAddressAndPort(final String host, final String port) {
          this.host = host;
          this.port = port;
     }

     /**
      * 解析ip失败或解析ip超时的情况下 抛异常
      */
     public static InetAddress resolveHostIpAddress(final String host) throws UnknownHostException, TimeoutException {
          // A null or empty host fails at once with UnknownHostException, before any thread
          // starts.
          if (TextUtils.isEmpty(host)) {
               throw new UnknownHostException("host is null");
          }
          final AtomicBoolean exitFlag = new AtomicBoolean(false);// 轮询退出标志
          final long stamp = System.currentTimeMillis();
          // The placeholder message becomes the TimeoutException text when the lookup does not
          // finish in time; a failed lookup replaces it with the error text, so both cases surface
          // as TimeoutException.
          final AtomicReference<Tuple2<InetAddress, String>> reference = new AtomicReference<>(new Tuple2<InetAddress, String>(null, "初始状态"));
          ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Void>() {
               @Override
               public void exec() {
                    try {
                         reference.set(new Tuple2<>(InetAddress.getByName(host), null));
                    } catch (Exception e) {
                         e.printStackTrace();
                         reference.set(new Tuple2<InetAddress, String>(null, ExHandleUtils.exMsg(e)));
                    }
                    // Set only after the reference is written, so once the loop sees the flag it
                    // reads the final result.
                    exitFlag.set(true);
               }
          });
          // 等待解析完成或超时
          while (!exitFlag.get() && System.currentTimeMillis() - stamp <= getSocketConfig().resolve_host_timeout) {
          }
          // On timeout the lookup thread may still complete later, but its value is never read.
          Tuple2<InetAddress, String> resolved = reference.get();
          if (resolved.getItem1() == null) {
               throw new TimeoutException(resolved.getItem2());
          }
          return resolved.getItem1();
     }

     public PingResult doPing() throws UnknownHostException, TimeoutException {
          InetAddress ia = resolveHostIpAddress(host);
          // PingOptions raises anything under 1000 to 1000, so a configured ping_timeout of 500
          // still gives a 1000 ms connect timeout and wait.
          pingOptions.setTimeoutMillis((int) getSocketConfig().ping_timeout);
          // The unresolved host is passed only for logging; the port is read back through this
          // Ping.
          return PingTools.doSocketPing(host, ia, pingOptions, this);
     }

     /**
      * Lazy lookup on first use; later calls return the cached field without searching again.
      */
     private static IGatewayInnerService getGatewayInnerService() {
          if (sGatewayInnerService == null) {
               sGatewayInnerService = ServiceFinderProxy.findService(IGatewayInnerService.class);
          }
          return sGatewayInnerService;
     }

     /**
      * Read on every call, so a config change takes effect on the next ping or wait check.
      */
     private static TcpClientConfig getSocketConfig() {
          return getGatewayInnerService().getNetworkConfig().getObject("tcp_config", TcpClientConfig.class);
     }
}
