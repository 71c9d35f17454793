/*
 * Runs once after application startup and queues a delayed OrderUnpaidTask for every order that is
 * still unpaid and not deleted. Orders past their payment limit get a zero delay, and the rest get
 * a delay that ends at their expiry.
 */
package com.miratia.szcp.scheduler;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.miratia.szcp.entity.mall.Order;
import com.miratia.szcp.service.mall.OrderService;
import com.miratia.szcp.system.SystemConfig;
import com.miratia.szcp.utils.DateUtil;
import com.miratia.szcp.utils.OrderUtil;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * 系统启动后，系统检测是否存在未付款的订单
 *
 * 如果存在，则为这些订单分别设置一个延时任务。
 *
 * 注意，虽然订单业务逻辑保证新的订单都会设置延时任务，以及订单状态发生变化就会删除或重新设置延时任务，
 * 但是如果上一次系统停止服务之前有些延时任务尚未执行，则这些任务在系统启动之后不复存在，
 * 因此需要在系统启动的时候重新开启这些订单的延时任务。
 *
 */
@Component
public class TaskStartupRunner  implements ApplicationRunner {
    @Autowired
    private OrderService orderService;
    @Autowired
    private TaskService taskService;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // 订单状态为"未支付"且没有被删除的订单
        List<Order> orderList = orderService.list(new QueryWrapper<Order>().lambda().eq(Order::getOrderStatus, OrderUtil.STATUS_CREATE).eq(Order::getDeleted, false));
        for (Order order: orderList){

            LocalDateTime addDateTime = DateUtil.dateToLocalDateTime(order.getAddTime());
            LocalDateTime now = DateUtil.dateToLocalDateTime(new Date());
            // The expiry is the add time plus the configured number of unpaid minutes.
            LocalDateTime expire = addDateTime.plusMinutes(SystemConfig.getOrderUnpaid());

            // An expiry exactly equal to now is not before now, so it goes to the else branch,
            // where the delay works out to 0.
            if(expire.isBefore(now)){ // 如果已经超时，则立刻取消
                OrderUnpaidTask task = new OrderUnpaidTask(order.getId(), 0L);
                taskService.addTask(task);
            }
            else { // 尚未超时，则设置到超时时刻执行的延时任务
                // For example, an order added 10 minutes ago with a 30-minute limit gets a delay
                // of 1,200,000 ms.
                long delay = ChronoUnit.MILLIS.between(now, expire);
                OrderUnpaidTask task = new OrderUnpaidTask(order.getId(), delay);
                taskService.addTask(task);
            }
        }

    }
}
