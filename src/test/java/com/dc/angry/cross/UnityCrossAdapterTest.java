/*
 * Tests of the bridge between engine and native code. bindRoot sets a rule for dumping errors,
 * maps the name Greeter to an interface, and binds a preset that supplies Greeter objects. The
 * tests find the service through the root reference, call it with JSON arguments, await its tasks
 * by passing awaiter references, and read the callbacks with consume. They also check how a
 * failure is answered, plus one converter case and one type case.
 */
package com.dc.angry.cross;

import com.alibaba.fastjson.JSON;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExRule;
import com.dc.angry.base.global.ExternalApiMapper;
import com.dc.angry.base.task.ITask;
import com.dc.angry.cross.converter.DefaultConverter;
import com.dc.angry.cross.converter.IType;
import com.dc.angry.cross.platform.interaction.Broker;
import com.dc.angry.cross.reference.NativeReferenceManager;
import com.dc.angry.cross.unity.UnityCrossAdapter;
import com.dc.angry.facade.INativePreset;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Plays the engine side of the bridge: calls by id and method name, answers read from consume().
 */
public class UnityCrossAdapterTest {

    public interface Greeter {
        String greet(String name, int times);

        ITask<String> later(String text, boolean succeed);
    }

    @BeforeClass
    public static void bindRoot() {
        // Errors cross the bridge as this dump text, so the tests compare "dumped " followed by
        // the message.
        DcEx.setRule(new IExRule() {
            @Override
            public String dump(Throwable throwable) {
                return "dumped " + throwable.getMessage();
            }

            @Override
            public String getStack(Throwable throwable) {
                return "";
            }
        });
        ExternalApiMapper.map("Greeter", Greeter.class);
        // Any other service name throws, and the failure test reads that back as the error entry.
        UnityCrossAdapter.bind(INativePreset.class, (INativePreset) (serviceName, extra) -> {
            if (!serviceName.equals("Greeter")) {
                throw new IllegalStateException(serviceName + " not found");
            }
            return new Greeter() {
                @Override
                public String greet(String name, int times) {
                    // "Ann" with times 2 gives "AnnAnn".
                    return name.repeat(times);
                }

                @Override
                public ITask<String> later(String text, boolean succeed) {
                    // The task calls its awaiter as soon as await is called, so the answer is
                    // already queued when the test reads it.
                    return await -> {
                        if (succeed) {
                            await.onSuccess(text);
                        } else {
                            await.onError(new IllegalStateException(text));
                        }
                    };
                }
            };
        });
    }

    private static long ref(String json) {
        return JSON.parseObject(json).getLongValue("__ref");
    }

    private static String[] call(long refId, String method, String... params) {
        String[] result = UnityCrossAdapter.invoke(refId, method, params);
        // invoke returns the result and the error text; a null error means the call went through.
        assertNull(result[1]);
        return result;
    }

    private static Broker.InvokeMessage nextCall() {
        return (Broker.InvokeMessage) UnityCrossAdapter.consume();
    }

    @Test
    public void exportedServiceIsCalledByNameAndAwaitedRemotely() {
        long greeter = ref(call(NativeReferenceManager.ROOT_REF_ID, "findService", "\"Greeter\"", "\"\"")[0]);
        // Results come back as JSON, so a string keeps its quotes.
        assertEquals("\"AnnAnn\"", call(greeter, "greet", "\"Ann\"", "2")[0]);

        long task = ref(call(greeter, "later", "\"hi\"", "true")[0]);
        // await itself returns null; the value arrives as an onSuccess call on reference 1001.
        assertNull(call(task, "await", "{\"__ref\":1001}")[0]);
        Broker.InvokeMessage message = nextCall();
        assertEquals(1001, message.refId);
        assertEquals("onSuccess", message.method);
        assertArrayEquals(new String[]{"\"hi\""}, message.params);

        call(ref(call(greeter, "later", "\"bad\"", "false")[0]), "await", "{\"__ref\":1002}");
        message = nextCall();
        assertEquals(1002, message.refId);
        assertEquals("onError", message.method);
        // The error reaches onError as the dump text, not as JSON.
        assertArrayEquals(new String[]{"dumped bad"}, message.params);
    }

    @Test
    public void failureIsAnsweredAsDumpedText() {
        String[] result = UnityCrossAdapter.invoke(NativeReferenceManager.ROOT_REF_ID, "findService", new String[]{"\"Nope\"", "\"\""});
        // A failed call gives null in place of a result, followed by the dump of the thrown
        // exception.
        assertArrayEquals(new String[]{null, "dumped Nope not found"}, result);
    }

    @Test
    public void aNullInterfaceArgumentStaysNull() {
        // Converting null to an interface type gives null.
        assertNull(new DefaultConverter().toValue(IType.from(Runnable.class), null));
    }

    @Test
    public void aVariableOfARawGenericParentIsAnObject() {
        // ITask's type variable, read against the raw ITask, has no binding, so it resolves to
        // Object.
        assertEquals(Object.class, IType.from(ITask.class.getTypeParameters()[0], IType.from(ITask.class)).getRawType());
    }
}
