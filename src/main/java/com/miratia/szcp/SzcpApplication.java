/*
 * Boots the Spring application from main with scheduled-method support enabled. As a
 * CommandLineRunner, its run hook executes after startup but does no work.
 */
package com.miratia.szcp;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class SzcpApplication implements CommandLineRunner {

    public static void main(String[] args) {
        SpringApplication.run(SzcpApplication.class, args);

    }
    @Override
    public void run(String... args) throws Exception {

    }


}
