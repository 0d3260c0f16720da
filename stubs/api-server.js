#!/usr/bin/env node
// Stands in for yyp's own backend, which cannot be had: a small HTTP server on 127.0.0.1 that answers the
// app's requests in its envelope ({code, msg, data}; core/network/ApiResponse.kt), checks the openid/token
// headers the app sends, keeps what the app writes in memory, and starts from the seed data in stubs/data/.
// Cantonese jyutping comes from the npm package to-jyutping, Simplified/Traditional from opencc-js.
// Each area's routes live in stubs/routes/<area>.js, which exports (router, ctx) => { ... }.
//
//   node stubs/api-server.js [--port N] [--data DIR]
//
// --port 0 takes a free port; --data DIR adds seed files that replace those of the same name in stubs/data/.
// The first line printed is the base URL.
'use strict';

const crypto = require('crypto');
const fs = require('fs');
const http = require('http');
const path = require('path');
const OpenCC = require('opencc-js');

const toTraditional = OpenCC.Converter({ from: 'cn', to: 'hk' });

function parseArgs(argv) {
  const options = { port: 8787, data: null };
  for (let i = 0; i < argv.length; i++) {
    if (argv[i] === '--port') options.port = Number(argv[++i]);
    else if (argv[i] === '--data') options.data = path.resolve(argv[++i]);
  }
  return options;
}

function loadSeed(dirs) {
  const seed = {};
  for (const dir of dirs) {
    if (!dir || !fs.existsSync(dir)) continue;
    for (const file of fs.readdirSync(dir).filter((name) => name.endsWith('.json')).sort()) {
      seed[path.basename(file, '.json')] = JSON.parse(fs.readFileSync(path.join(dir, file), 'utf8'));
    }
  }
  return seed;
}

class ApiError extends Error {
  constructor(code, msg, status = 200, data = null) {
    super(msg);
    this.code = code;
    this.status = status;
    this.data = data;
  }
}

// Paths such as /api/things/:id; auth is 'none' (anyone), 'guest' (guest/guest or a user) or 'user'.
class Router {
  constructor() {
    this.routes = [];
  }

  add(method, pattern, auth, handler) {
    const names = [];
    const source = pattern.replace(/:([A-Za-z_]+)/g, (_, name) => {
      names.push(name);
      return '([^/]+)';
    });
    this.routes.push({ method, auth, handler, names, regex: new RegExp(`^${source}/?$`) });
  }

  get(pattern, auth, handler) { this.add('GET', pattern, auth, handler); }
  post(pattern, auth, handler) { this.add('POST', pattern, auth, handler); }
  put(pattern, auth, handler) { this.add('PUT', pattern, auth, handler); }
  delete(pattern, auth, handler) { this.add('DELETE', pattern, auth, handler); }

  match(method, pathname) {
    for (const route of this.routes) {
      const found = route.method === method && route.regex.exec(pathname);
      if (found) {
        const params = {};
        route.names.forEach((name, i) => { params[name] = decodeURIComponent(found[i + 1]); });
        return { route, params };
      }
    }
    return null;
  }
}

function createContext(seed) {
  const users = new Map();
  for (const user of seed.users || []) users.set(user.openid, { ...user });
  let counter = 0;
  return {
    seed,
    users,
    ApiError,
    fail(code, msg, status = 200, data = null) {
      throw new ApiError(code, msg, status, data);
    },
    nextId(prefix = '') {
      counter += 1;
      return `${prefix}${Date.now().toString(36)}${counter.toString(36)}`;
    },
    // Creates or refreshes a user and gives it a new token; what a login answers with.
    issueSession(openid, fields = {}) {
      const user = { ...(users.get(openid) || { openid, nickname: '', avatar: '', checkinDays: 0 }), ...fields };
      user.token = `tk_${crypto.randomBytes(12).toString('hex')}`;
      users.set(openid, user);
      return user;
    },
  };
}

function userFromHeaders(ctx, headers) {
  const openid = headers.openid || '';
  const token = headers.token || '';
  if (!openid || openid === 'guest') return { guest: openid === 'guest' && token === 'guest', user: null };
  const user = ctx.users.get(openid);
  return { guest: false, user: user && user.token === token ? user : null };
}

function convertStrings(value, convert) {
  if (typeof value === 'string') return convert(value);
  if (Array.isArray(value)) return value.map((item) => convertStrings(item, convert));
  if (value && typeof value === 'object') {
    const next = {};
    for (const [key, item] of Object.entries(value)) next[key] = convertStrings(item, convert);
    return next;
  }
  return value;
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    req.on('data', (chunk) => chunks.push(chunk));
    req.on('end', () => {
      const raw = Buffer.concat(chunks);
      // Multipart forms (an upload to the object store's stand-in) reach their route as bytes.
      if (/^multipart\//i.test(req.headers['content-type'] || '')) return resolve({ raw });
      const text = raw.toString('utf8');
      if (!text.trim()) return resolve({});
      try {
        resolve(JSON.parse(text));
      } catch (error) {
        reject(new ApiError(400, 'invalid json body', 400));
      }
    });
    req.on('error', reject);
  });
}

function createServer(ctx, router) {
  return http.createServer(async (req, res) => {
    const url = new URL(req.url, 'http://127.0.0.1');
    // One request per connection: a kept-alive socket the server closes while the app reuses it would
    // fail that request at random.
    res.setHeader('Connection', 'close');
    const script = String(req.headers['x-content-script'] || 'chs').toLowerCase();
    const send = (status, payload) => {
      const body = JSON.stringify(script === 'cht' ? convertStrings(payload, toTraditional) : payload);
      res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
      res.end(body);
    };
    try {
      const pathname = url.pathname;
      const found = router.match(req.method, pathname);
      if (!found) throw new ApiError(404, `no route for ${req.method} ${pathname}`, 404);
      const who = userFromHeaders(ctx, req.headers);
      if (found.route.auth === 'user' && !who.user) throw new ApiError(401, 'login required', 401);
      if (found.route.auth === 'guest' && !who.user && !who.guest) throw new ApiError(401, 'login required', 401);
      const body = req.method === 'GET' || req.method === 'DELETE' ? {} : await readBody(req);
      const query = Object.fromEntries(url.searchParams.entries());
      const data = await found.route.handler({
        params: found.params, query, body, user: who.user, headers: req.headers, script, req, res,
      });
      if (res.headersSent) return;
      send(200, { code: 0, msg: 'ok', data: data === undefined ? null : data });
    } catch (error) {
      if (error instanceof ApiError) {
        send(error.status, { code: error.code, msg: error.message, data: error.data });
      } else {
        console.error(error);
        send(500, { code: 500, msg: String(error && error.message || error), data: null });
      }
    }
  });
}

function main() {
  const options = parseArgs(process.argv.slice(2));
  const ctx = createContext(loadSeed([path.join(__dirname, 'data'), options.data]));
  const router = new Router();
  const routesDir = path.join(__dirname, 'routes');
  const routeFiles = fs.existsSync(routesDir) ? fs.readdirSync(routesDir) : [];
  for (const file of routeFiles.filter((name) => name.endsWith('.js')).sort()) {
    require(path.join(routesDir, file))(router, ctx);
  }
  const server = createServer(ctx, router);
  server.listen(options.port, '127.0.0.1', () => {
    console.log(`http://127.0.0.1:${server.address().port}`);
  });
}

main();
