/*
 * Builds and runs a tree of service groups. onLoad reads module names from asset config, loads
 * each module's generated GenManager class by reflection and collects its type-to-group map and
 * provider metadata, with external services filtered by the config's list. Each provider is placed
 * under its group's node, then eagerly initialized services are created, registered and wired to
 * the services they look up. Lazy container requests queued until then are answered at the end of
 * loading; onServiceStart and onServiceUnLoad walk the same tree. The constructor installs the
 * global exception and log handlers.
 */
package com.dc.angry.dispatcher;

import android.app.Application;
import android.text.TextUtils;

import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.api.service.manager.IServiceHolder;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.node.Path;
import com.dc.angry.base.arch.node.TreeNode;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.global.ExternalApiMapper;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dispatcher.config.AssetConfigManager;
import com.dc.angry.dispatcher.log.BackendLogCapture;
import com.dc.angry.dispatcher.log.ExceptionDumper;
import com.dc.angry.dispatcher.service.ServiceHolderImpl;
import com.dc.angry.dispatcher.service.ServiceLifecycle;
import com.dc.angry.utils.log.Agl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DispatcherServiceImpl implements IDispatcherService {
    private IConfigManager mConfigManager;

    /**
     * Service type to group path, merged over all modules; a later module overwrites an earlier
     * one's entry for the same type.
     */
    private Map<Type, String> serviceDefineMap = new HashMap<>();
    private TreeNode<ServiceLifecycle> rootTreeNode = new TreeNode<>(null, new Path(""));
    /**
     * Pending awaits per group name, filled by getServiceContainerByLazy and drained by
     * findServiceContainerByLazy.
     */
    private Map<String, List<IAwait<IServiceHolder>>> lazyServiceContainerGetterMap = new HashMap<>();
    /**
     * Set once the tree is built and mounted; after that each new lazy request is settled at once.
     */
    private boolean serviceTreeLoaded;

    public DispatcherServiceImpl() {
        // 全局异常选择器
        DcEx.setRule(new ExceptionDumper());

        // 日志拓展
        Agl.setLogCapture(new BackendLogCapture());
    }

    @Override
    public IServiceHolder getServiceContainerWithGroup(String group) {
        // The group must already have a node holding a lifecycle; otherwise find gives null or
        // value is null and this dereference throws, for instance before onLoad.
        return rootTreeNode.find(new Path(group)).value.getServiceHolder();
    }

    @Override
    public IServiceHolder getDefaultServiceContainer() {
        return getServiceContainerWithGroup("");
    }

    @Override
    public ITask<IServiceHolder> getServiceContainerByLazy() {
        return getServiceContainerByLazy("");
    }

    @Override
    public ITask<IServiceHolder> getServiceContainerByLazy(String group) {
        // Requests are queued here; those made before onLoad has built the service tree are
        // resolved or failed in one pass, later ones at once.
        return Tasker.<IServiceHolder>empty().<Object, IServiceHolder>hookMap((unused, iAwait) -> {
            List<IAwait<IServiceHolder>> awaits = lazyServiceContainerGetterMap.get(group);
            // The first request for a group creates its list and later ones append, so all waiters
            // on one group are answered in the same pass.
            if (awaits == null) {
                awaits = new ArrayList<>();
                awaits.add(iAwait);
                lazyServiceContainerGetterMap.put(group, awaits);
            } else {
                awaits.add(iAwait);
            }
            // Each pass empties the map, so after loading this pass finds only the request just
            // added.
            if (serviceTreeLoaded) {
                findServiceContainerByLazy();
            }
        }).toTask();
    }

    /**
     * Must run before onServiceStart and before any direct container lookup; the config manager
     * created here is read by every later step.
     */
    public void onLoad(Application application) {
        // 1. 模版实现对象的获取
        mConfigManager =
            new AssetConfigManager(application);

        List<ServiceProviderMetadata> serviceWithGroupMetadataList = getAllServicesMetadata();

        loadServiceWithGroupTree(serviceWithGroupMetadataList);
    }

    private List<ServiceProviderMetadata> getAllServicesMetadata() {
        List<ServiceProviderMetadata> serviceProviderMetadataList = new ArrayList<>();
        Set<String> moduleNames = mConfigManager.getConfigModuleNames();
        // 2. 获取并逐个搜刮服务
        for (String name : moduleNames) {
            try {
                List<String> externalServiceNames =
                    mConfigManager.getModuleExternalServices(name);
                // The module name is the nested class suffix, so module "core" loads
                // com.dc.angry.gen.GenManager$core; if the class is missing, the exception lands
                // in the catch below and only that module is skipped.
                Class genManagerClass = Class.forName("com.dc.angry.gen.GenManager$" + name);
                IGenManager genManager = (IGenManager) (genManagerClass.newInstance());

                Map<Type, String> map = genManager.getServiceDefines();
                for (Map.Entry<Type, String> entry : map.entrySet()) {
                    serviceDefineMap.put(entry.getKey(), entry.getValue());
                }
                for (IGenProvider provider : genManager.getServiceProviders()) {
                    ServiceProviderMetadata[] serviceProviders =
                        provider.init();
                    List<ServiceProviderMetadata> partialProviders =
                        new ArrayList<>();
                    for (ServiceProviderMetadata partialProvider : serviceProviders) {
                        // A null external list means no filtering: the whole provider array is
                        // taken once and the loop stops, so the checks below never run.
                        if (externalServiceNames == null) {
                            partialProviders.addAll(Arrays.asList(serviceProviders));
                            break;
                        }

                        // External services pass only when the config lists their simple class
                        // name; all others pass. For example, a list ["ILogin"] keeps an external
                        // ILogin provider and drops an external IPay.
                        if (ExternalApiMapper.isExternalService(partialProvider.serviceType)) {
                            if (externalServiceNames.contains(partialProvider.serviceType.getSimpleName())) {
                                partialProviders.add(partialProvider);
                            }
                        } else {
                            partialProviders.add(partialProvider);
                        }
                    }
                    serviceProviderMetadataList.addAll(partialProviders);
                }

            } catch (Exception e) {
                // 未找到生成类的模块会被跳过
                Agl.d("find class failed: " + e.getMessage());
            }
        }
        return serviceProviderMetadataList;
    }

    private void loadServiceWithGroupTree(List<ServiceProviderMetadata> serviceProviderMetadataList) {
        for (ServiceProviderMetadata serviceProvider : serviceProviderMetadataList) {
            String group = serviceDefineMap.get(serviceProvider.serviceType);
            // Types with no group entry, or an empty one, go to the default group "".
            if (TextUtils.isEmpty(group)) {
                group = "";
            }
            TreeNode<ServiceLifecycle> node = rootTreeNode.find(new Path(group));
            // A group's first provider creates its lifecycle through an initializer block, and
            // later ones register into that lifecycle; no instance exists yet, so null is passed.
            if (node == null || node.value == null) {
                rootTreeNode.put(new Path(group), new ServiceLifecycle() {
                    {
                        register(serviceProvider, null);
                    }
                });
            } else {
                node.value.register(serviceProvider, null);
            }
        }

        // Mounting starts only after all providers are placed, so the findings below can reach any
        // group's node whatever the provider order.
        traverseMountTreeNode(rootTreeNode);

        // Set before the drain so that requests from now on are settled at once instead of queued.
        serviceTreeLoaded = true;
        findServiceContainerByLazy();
    }

    private void traverseMountTreeNode(TreeNode<ServiceLifecycle> node) {
        ServiceLifecycle value = node.value;
        if (value != null) {
            // Each group's providers are built into that group's holder, and the children are
            // visited afterwards, so a parent group mounts before its children.
            for (ServiceProviderMetadata serviceProviderMetadata : value.getProviders()) {
                loadServiceWithRegister(value, serviceProviderMetadata, value.getServiceHolder());
            }
        }
        for (TreeNode<ServiceLifecycle> nextNode : node.children.values()) {
            if (nextNode == null) {
                continue;
            }
            traverseMountTreeNode(nextNode);
        }
    }

    private void findServiceContainerByLazy() {
        // Iterates a copy of the entries because matched groups are removed from the map inside
        // the loop.
        for (Map.Entry<String, List<IAwait<IServiceHolder>>> entry : new HashSet<>(lazyServiceContainerGetterMap.entrySet())) {
            TreeNode<ServiceLifecycle> node = rootTreeNode.find(new Path(entry.getKey()));
            if (node != null && node.value != null && entry.getValue() != null) {
                for (IAwait<IServiceHolder> await : entry.getValue()) {
                    await.onSuccess(node.value.getServiceHolder());
                }
                lazyServiceContainerGetterMap.remove(entry.getKey());
            }
        }
        // What remains had no node or no lifecycle for its group and is failed; the map is then
        // emptied, so each queued await is settled once.
        for (Map.Entry<String, List<IAwait<IServiceHolder>>> entry : lazyServiceContainerGetterMap.entrySet()) {
            if (entry.getValue() != null) {
                for (IAwait<IServiceHolder> await : entry.getValue()) {
                    await.onError(new RuntimeException("service manager not found!!"));
                }
            }
        }
        lazyServiceContainerGetterMap.clear();
    }

    private void loadServiceWithRegister(ServiceLifecycle lifecycle,
                                         final ServiceProviderMetadata serviceProviderMetadata,
                                         IServiceHolder holder) {
        // Only services marked JUST are built here; providers of any other initial type are
        // skipped by mounting.
        if (serviceProviderMetadata.initialType != InitialType.JUST) {
            return;
        }
        Object serviceInstance = serviceProviderMetadata.serviceGetter
            .call();
        // Registered in the holder before the check below, so a getter that returns an instance
        // already in this lifecycle still adds the new type key but is not wired or loaded again.
        holder.register(serviceProviderMetadata.serviceType, serviceProviderMetadata.extra, serviceInstance);

        if (lifecycle.containsService(serviceInstance)) {
            return;
        }

        // Each finding names a group path and a wanted type; the setter is curried,
        // setter.call(instance) giving the action that stores the found value.
        for (ServiceFindingMetadata serviceFindingMetadata : serviceProviderMetadata.serviceFindings) {
            TreeNode<ServiceLifecycle> node = rootTreeNode.find(new Path(serviceFindingMetadata.path));
            if (node == null || node.value == null) {
                Agl.w("服务组未被加载: "
                    + serviceFindingMetadata.path);
                continue;
            }
            ServiceHolderImpl groupHolder =
                node.value.getServiceHolder();
            // A request for the dispatcher itself is answered directly with this instance instead
            // of a holder lookup.
            if (serviceFindingMetadata.cls == IDispatcherService.class) {
                serviceFindingMetadata.setter
                    .call(serviceInstance).call(this);
            } else {
                // Other dependencies are stored whenever the group holder's task delivers them, so
                // a field may still be unset when onLoadAction runs below.
                Tasker
                    .from(groupHolder.findWithTask(serviceFindingMetadata.cls, serviceFindingMetadata.extra))
                    .await(service -> {
                        serviceFindingMetadata.setter
                            .call(serviceInstance).call(service);
                    });
            }
        }
        // onLoadAction gets the instance and the config manager after each finding has been
        // started.
        if (serviceProviderMetadata.onLoadAction != null) {
            serviceProviderMetadata.onLoadAction.call(serviceInstance, mConfigManager);
        }
        // Keep object live
        lifecycle.register(serviceProviderMetadata, serviceInstance);
    }

    public void onServiceStart() {
        // Calls startAll on every group's lifecycle, parent before children.
        traverseServiceGroup(rootTreeNode, serviceLifecycle -> serviceLifecycle.startAll());
    }

    void onServiceUnLoad() {
        traverseServiceGroup(rootTreeNode, serviceLifecycle -> serviceLifecycle.unloadAll());
    }

    /**
     * Pre-order walk: a node's lifecycle is visited before its children, and nodes with a null
     * lifecycle and null children are skipped.
     */
    private void traverseServiceGroup(TreeNode<ServiceLifecycle> node, Action1<ServiceLifecycle> traverseVisitor) {
        ServiceLifecycle serviceLifecycle = node.value;
        if (serviceLifecycle != null) {
            traverseVisitor.call(serviceLifecycle);
        }

        for (TreeNode<ServiceLifecycle> nextNode : node.children.values()) {
            if (nextNode == null) {
                continue;
            }
            traverseServiceGroup(nextNode, traverseVisitor);
        }
    }
}
